/*
 * Single-choice row data on ListItem; only id, title and checked state vary between rows.
 */
package core.kit.ui.items;

import lib.ui.list.ListItem;

/** A row of a single-choice list; checked is the chosen one. */
public class CheckableItem extends ListItem {
    public CheckableItem(int id, String title, boolean checked) {
        super(id, title, null, true, checked);
    }
}
