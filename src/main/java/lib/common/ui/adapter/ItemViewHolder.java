/*
 * Adds nothing to ViewHolder; it gives rows built in code their own holder type.
 */
package lib.common.ui.adapter;

import android.view.View;

import core.kit.ui.holder.ViewHolder;

/**
 * A row holder for one view built in code.
 */
public class ItemViewHolder extends ViewHolder {
    public ItemViewHolder(View view) {
        super(view);
    }
}
