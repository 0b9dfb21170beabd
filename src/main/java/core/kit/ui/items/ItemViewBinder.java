/*
 * Adds tap and long-press listener setters to ItemBinder for rows held in ViewHolder; subclasses
 * read the listeners when they bind.
 */
package core.kit.ui.items;

import core.kit.ui.holder.ViewHolder;
import lib.kit.ui.item.ItemBinder;
import lib.ui.kit.item.OnItemClickListener;

/**
 * A row binder that tells a listener which row was tapped.
 */
public abstract class ItemViewBinder<T> extends ItemBinder<T, ViewHolder> {
    /**
     * Null means rows get no long-press handler.
     */
    protected OnItemLongClickListener<T> itemLongClickListener;

    public interface OnItemLongClickListener<T> {
        /**
         * Returning true marks the long press as handled.
         */
        boolean onItemLongClick(android.view.View view, int position, T item);
    }

    /**
     * This and setOnClickListener both set the inherited itemClickListener; either name works.
     */
    public void setClickListener(OnItemClickListener<T> listener) {
        itemClickListener = listener;
    }

    public void setOnClickListener(OnItemClickListener<T> listener) {
        itemClickListener = listener;
    }

    public void setOnLongClickListener(OnItemLongClickListener<T> listener) {
        itemLongClickListener = listener;
    }
}
