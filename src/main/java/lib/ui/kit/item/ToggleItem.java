/*
 * Checkable switch row built only from its id, title and state.
 */
package lib.ui.kit.item;

/**
 * A SwitchItem without a summary.
 */
public class ToggleItem extends SwitchItem {
    public ToggleItem(int id, String title, boolean checked) {
        super(id, title, checked);
    }
}
