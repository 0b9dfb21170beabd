/*
 * Reads page permission and display switches from SharedPreferences. The permission and WebRTC
 * getters read the stored value on every call. The layout switch and night-mode darkening keep an
 * unsaved override in memory, which their getters prefer until save writes it back.
 */
package app.core.data.prefs;

import android.content.SharedPreferences;

/**
 * The page permission switches of the settings: camera, microphone and location are asked for when
 * on and refused when off; WebRTC can be blocked.
 */
public class Config {
    private final SharedPreferences prefs;

    public Config(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public boolean isCameraAllowed() {
        // Permissions count as allowed when the key was never written, and WebRTC blocking counts
        // as off.
        return prefs.getBoolean("camera_allowed", true);
    }

    public boolean isMicrophoneAllowed() {
        return prefs.getBoolean("microphone_allowed", true);
    }

    public boolean isLocationAllowed() {
        return prefs.getBoolean("location_allowed", true);
    }

    public boolean isWebRtcBlocked() {
        return prefs.getBoolean("block_webrtc", false);
    }

    /**
     * Null means the value was not changed in this object, and the getter then reads the stored
     * value.
     */
    private Boolean featureEnabled;
    private Boolean forceDark;

    /** The layout switch of the tab options; changes are kept until AppSettings.saveConfig. */
    public boolean isFeatureEnabled() {
        return featureEnabled != null ? featureEnabled : prefs.getBoolean("layout_switch", false);
    }

    public void setFeatureEnabled(boolean enabled) {
        featureEnabled = enabled;
    }

    /** Whether pages are darkened in night mode: the pages' settings and the main menu read it as web_darkening. */
    public boolean isForceDark() {
        return forceDark != null ? forceDark : prefs.getBoolean("web_darkening", false);
    }

    public void setForceDark(boolean forceDark) {
        this.forceDark = forceDark;
    }

    public void save() {
        SharedPreferences.Editor editor = prefs.edit();
        // Only overrides that were set are written, so an untouched switch keeps its stored value;
        // apply writes in the background.
        if (featureEnabled != null) {
            editor.putBoolean("layout_switch", featureEnabled);
        }
        if (forceDark != null) {
            editor.putBoolean("web_darkening", forceDark);
        }
        editor.apply();
    }
}
