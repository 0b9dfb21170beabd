/*
 * A settings row that only forwards its constructors to ListItem; the four-argument form adds a
 * checked state.
 */
package lib.common.widget.list;

import lib.ui.list.ListItem;

/**
 * A row of the general settings ({@link ListItem}); a switch row when made with a checked state.
 */
public class SettingsItem extends ListItem {

    public SettingsItem(int id, String title) {
        super(id, title);
    }

    public SettingsItem(int id, String title, String summary) {
        super(id, title, summary);
    }

    public SettingsItem(int id, String title, String summary, boolean checked) {
        super(id, title, summary, checked);
    }

    /** The switch state after a tap. */
    public boolean isToggled() {
        // Reports the checked flag held by ListItem as it stands; this class changes nothing.
        return isChecked();
    }
}
