/*
 * Holds nothing itself; the id, title and current value go straight to ListItem.
 */
package support.ui.kit.list;

import lib.ui.list.ListItem;

/** A row that shows a setting's current value and opens its choice. */
public class ValueItem extends ListItem {
    public ValueItem(int id, String title, String value) {
        super(id, title, value);
    }
}
