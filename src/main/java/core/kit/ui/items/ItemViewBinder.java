package core.kit.ui.items;

import core.kit.ui.holder.ViewHolder;
import lib.kit.ui.item.ItemBinder;
import lib.ui.kit.item.OnItemClickListener;

/**
 * A row binder that tells a listener which row was tapped.
 */
public abstract class ItemViewBinder<T> extends ItemBinder<T, ViewHolder> {
    protected OnItemClickListener<T> itemClickListener;

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        itemClickListener = listener;
    }

    public void setClickListener(OnItemClickListener<T> listener) {
        itemClickListener = listener;
    }
}
