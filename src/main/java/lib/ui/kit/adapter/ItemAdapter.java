/*
 * Adds nothing to MultiTypeAdapter except this name and a constructor that passes the list on.
 */
package lib.ui.kit.adapter;

import java.util.List;

import lib.kit.ui.adapter.MultiTypeAdapter;

/** {@link MultiTypeAdapter} under the name some list screens use. */
public class ItemAdapter extends MultiTypeAdapter {
    public ItemAdapter(List<?> items) {
        super(items);
    }
}
