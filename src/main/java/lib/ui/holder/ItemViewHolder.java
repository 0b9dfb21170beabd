/*
 * Exposes the row view again as rootView, and getView again as findView.
 */
package lib.ui.holder;

import android.view.View;

import core.kit.ui.holder.ViewHolder;

public class ItemViewHolder extends ViewHolder {
    public final View rootView;

    public ItemViewHolder(View itemView) {
        super(itemView);
        rootView = itemView;
    }

    public View findView(int id) {
        return getView(id);
    }
}
