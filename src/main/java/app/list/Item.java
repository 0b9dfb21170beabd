/*
 * A ListItem row built from an int type, a title and optionally a summary and a checked state;
 * ItemAdapter casts rows back to this class.
 */
package app.list;

import lib.ui.list.ListItem;

/** A fixed settings row of the switch screens; {@code getType()} tells which setting. */
public class Item extends ListItem {

    public Item(int type, String title, boolean checked) {
        super(type, title, checked);
    }

    public Item(int type, String title, String summary, boolean checked) {
        super(type, title, summary, checked);
    }

    public Item(int type, String title) {
        super(type, title);
    }
}
