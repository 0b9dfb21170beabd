/*
 * Plain, non-checkable row built through ListItem's summary constructor.
 */
package lib.widget.kit.item;

import lib.ui.list.ListItem;

/** A row that opens a choice: its title and the current value as summary. */
public class ActionItem extends ListItem {
    public ActionItem(int id, String title, String summary) {
        super(id, title, summary);
    }
}
