/*
 * Plain holder for a single boolean; it does no reading or writing of storage itself.
 */
package app.core.data.prefs;

/** One stored on/off option, read and written back whole. */
public class ToggleOption {
    private boolean enabled;

    public ToggleOption(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
