/*
 * The base for per-class row binders: subclasses create and bind holders, and the adapter routes
 * payload binds through the three-argument method.
 */
package lib.kit.ui.item;

import android.content.Context;
import android.view.ViewGroup;

import core.kit.ui.holder.ViewHolder;
import lib.ui.kit.item.OnItemClickListener;

/**
 * Makes and binds the rows of one item class in a {@link lib.kit.ui.adapter.MultiTypeAdapter}.
 */
public abstract class ItemBinder<T, VH extends ViewHolder> {
    /**
     * Set by callers and read by subclasses when they wire up click handling.
     */
    protected OnItemClickListener<T> itemClickListener;

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        itemClickListener = listener;
    }

    public abstract VH onCreateViewHolder(Context context, ViewGroup parent);

    public abstract void onBindViewHolder(VH holder, T item);

    public long getItemId(T item) {
        // -1 matches RecyclerView.NO_ID.
        return -1;
    }

    /** Rebinds with payloads; without payloads this is a full bind. */
    public void onBindViewHolder(VH holder, T item, java.util.List<Object> payloads) {
        onBindViewHolder(holder, item);
    }
}
