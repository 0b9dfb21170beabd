/*
 * Holds one immutable flag that the row binder reads to enable or dim the row's buttons.
 */
package app.web.translate.rows;

/** A row of preset buttons; enabled tells whether they can be pressed. */
public class ToggleItem {
    private final boolean enabled;

    public ToggleItem(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
