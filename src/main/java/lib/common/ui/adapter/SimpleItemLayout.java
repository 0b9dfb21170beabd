/*
 * Gives adapters the simple_item layout resource and the id of its text view, for lookup after
 * inflating.
 */
package lib.common.ui.adapter;

import via.mod.R;

/**
 * The row of one text with its icon at the start (layout simple_item, a TintTextView).
 */
public class SimpleItemLayout {
    public static final int textId = R.id.simple_item_text;

    public static int getLayout() {
        return R.layout.simple_item;
    }
}
