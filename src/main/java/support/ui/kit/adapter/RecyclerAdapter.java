/*
 * Adds no behaviour of its own; the item list passes straight to MultiTypeAdapter.
 */
package support.ui.kit.adapter;

import java.util.List;

import lib.kit.ui.adapter.MultiTypeAdapter;

/** {@link MultiTypeAdapter} under the name some screens use. */
public class RecyclerAdapter extends MultiTypeAdapter {
    public RecyclerAdapter(List<?> items) {
        super(items);
    }
}
