/*
 * Mutable holder of two switch values, so screens can change them and save them as one unit.
 */
package app.data.prefs;

/**
 * Switch settings of the search and reading screens, read and saved together through
 * AppSettings.getSnapshot and saveSettings.
 */
public class SettingsSnapshot {
    private boolean rulesEnabled;
    private boolean enabled;

    /**
     * Takes both values up front; nothing is read from storage here.
     */
    public SettingsSnapshot(boolean rulesEnabled, boolean enabled) {
        this.rulesEnabled = rulesEnabled;
        this.enabled = enabled;
    }

    /** Whether only the engines left checked are offered. */
    public boolean isRulesEnabled() {
        return rulesEnabled;
    }

    /**
     * Setter for isRulesEnabled, named differently from the getter.
     */
    public void setRulesEnabledFlag(boolean rulesEnabled) {
        this.rulesEnabled = rulesEnabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
