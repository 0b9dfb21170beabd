package lib.common.ui.list;

import android.view.View;

import lib.support.ui.adapter.ItemHolder;

/**
 * A list row's holder.
 */
public class SimpleViewHolder extends ItemHolder {

    public SimpleViewHolder(View itemView) {
        super(itemView);
    }

    /** The row's position in the adapter. */
    public int l() {
        return getBindingAdapterPosition();
    }
}
