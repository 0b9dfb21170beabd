/*
 * Builds ListItems with false for the fourth argument and for checked, and marks them disabled on
 * request.
 */
package lib.ui.kit.item;

import lib.ui.list.ListItem;

/** A row of a title and a summary, without a switch. */
public class TextItem extends ListItem {

    public TextItem(int id, String title) {
        // The summary is null here, so the row shows only its title.
        super(id, title, null, false, false);
    }

    public TextItem(int id, String title, String summary) {
        super(id, title, summary, false, false);
    }

    public TextItem(int id, String title, String summary, boolean disabled) {
        super(id, title, summary, false, false);
        setDisabled(disabled);
    }
}
