/*
 * Holds three independent flags, set by the constructor in the order developerMode, systemFeature,
 * compatFeature, each changeable through its own setter. The values live in memory only; nothing
 * here reads or writes storage.
 */
package app.main.data.prefs;

/**
 * The developer settings: the hidden mode itself and its switches.
 */
public class SettingsState {
    /**
     * Kept apart from the two feature flags, so turning it off leaves their values as they were.
     */
    private boolean developerMode;
    private boolean systemFeature;
    private boolean compatFeature;

    public SettingsState(boolean developerMode, boolean systemFeature, boolean compatFeature) {
        this.developerMode = developerMode;
        this.systemFeature = systemFeature;
        this.compatFeature = compatFeature;
    }

    public boolean isDeveloperMode() {
        return developerMode;
    }

    public void setDeveloperMode(boolean developerMode) {
        this.developerMode = developerMode;
    }

    /** Colours from the wallpaper (Android 12 and later). */
    public boolean isSystemFeatureEnabled() {
        return systemFeature;
    }

    public void setSystemFeatureEnabled(boolean enabled) {
        systemFeature = enabled;
    }

    /** Drawing behind the system bars. */
    public boolean isCompatFeatureEnabled() {
        return compatFeature;
    }

    public void setCompatFeatureEnabled(boolean enabled) {
        compatFeature = enabled;
    }
}
