package core.kit.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Makes and fills the rows of one item class inside a multi-type list.
 */
public abstract class ItemBinder<T, VH extends RecyclerView.ViewHolder> {

    public abstract VH onCreateViewHolder(Context context, ViewGroup parent);

    public abstract void onBindViewHolder(VH holder, T item);

    /** Rebinds with payloads; without payloads this is a full bind. */
    public void onBindViewHolder(VH holder, T item, java.util.List<Object> payloads) {
        onBindViewHolder(holder, item);
    }
}
