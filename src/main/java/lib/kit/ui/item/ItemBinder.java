package lib.kit.ui.item;

import core.kit.ui.holder.ViewHolder;

/**
 * Makes and binds the rows of one item class in a {@link lib.kit.ui.adapter.MultiTypeAdapter}.
 */
public abstract class ItemBinder<T, VH extends ViewHolder> extends core.kit.ui.adapter.ItemBinder<T, VH> {

    public long getItemId(T item) {
        return -1;
    }
}
