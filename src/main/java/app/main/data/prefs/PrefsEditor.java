/*
 * Holds two flags fixed at construction. enabled can change later, while isgEnabled has no setter
 * and keeps its first value for the object's life.
 */
package app.main.data.prefs;

/**
 * The ad-block switches, read and written together through AppSettings.
 */
public class PrefsEditor {
    private boolean enabled;
    private boolean isgEnabled;

    public PrefsEditor(boolean enabled, boolean isgEnabled) {
        this.enabled = enabled;
        this.isgEnabled = isgEnabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isIsgEnabled() {
        return isgEnabled;
    }
}
