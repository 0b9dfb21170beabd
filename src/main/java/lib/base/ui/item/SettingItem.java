/*
 * Gives ListItem a settings-row type. The four-argument constructor passes a checked state through
 * to ListItem, and setEnabled maps onto ListItem's inverse disabled flag.
 */
package lib.base.ui.item;

import lib.ui.list.ListItem;

/**
 * A settings row ({@link ListItem}): a title and summary, and a switch when it is made with a
 * checked state.
 */
public class SettingItem extends ListItem {

    public SettingItem(int id, String title, String summary) {
        super(id, title, summary);
    }

    public SettingItem(int id, String title, String summary, boolean checked) {
        super(id, title, summary, checked);
    }

    /**
     * Inverts the flag, so setEnabled(false) calls setDisabled(true).
     */
    public void setEnabled(boolean enabled) {
        setDisabled(!enabled);
    }
}
