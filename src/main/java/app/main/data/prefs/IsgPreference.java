/*
 * A mutable holder for one on/off flag, given at construction and changed only through setEnabled.
 */
package app.main.data.prefs;

/**
 * The ISG switch of the ad-block screen; AppSettings keeps it under the same key that
 * PrefsEditor.isIsgEnabled reads.
 */
public class IsgPreference {
    private boolean enabled;

    public IsgPreference(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
