/*
 * Checkable row without a summary, using ListItem's protected constructor to set both flags.
 */
package lib.widget.kit.item;

import lib.ui.list.ListItem;

/** A row of a single choice; checked is the chosen one. */
public class RadioItem extends ListItem {
    public RadioItem(int id, String title, boolean checked) {
        super(id, title, null, true, checked);
    }
}
