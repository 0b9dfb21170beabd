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
}
