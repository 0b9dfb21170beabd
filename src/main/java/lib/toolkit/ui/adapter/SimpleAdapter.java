/*
 * Backs a RecyclerView with one list and one row type. createView makes each row, bindView fills
 * it with the item at its position, and a click handler installed once per holder reports taps to
 * the listener. The list is held by reference, so changes to it are seen only after a notify.
 */
package lib.toolkit.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import core.kit.ui.holder.ViewHolder;

/** A one-type list: subclasses create and bind the row view; a tap reports the row's position. */
public abstract class SimpleAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private List<T> items;
    private OnItemClickListener listener;

    public SimpleAdapter(List<T> items) {
        this.items = items;
    }

    public abstract View createView(Context context, ViewGroup parent);

    public abstract void bindView(ViewHolder holder, T item, int position);

    public void setItems(List<T> items) {
        // Keeps the caller's list itself, not a copy.
        this.items = items;
        notifyDataSetChanged();
    }

    /** The item at position, or null outside the list. */
    public T getItem(int position) {
        // Returns null for a negative or too-large position instead of throwing; for example,
        // getItem(3) on a three-item list gives null.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(createView(parent.getContext(), parent));
        // The position is read when the tap happens rather than captured at creation, so a
        // recycled or moved holder reports its current row. NO_POSITION means the row is being
        // removed, and that tap is dropped. The listener is also read at tap time, so it can be
        // set after the rows exist.
        holder.itemView.setOnClickListener(v -> {
            int position = holder.getBindingAdapterPosition();
            if (listener != null && position != RecyclerView.NO_POSITION) {
                listener.onItemClick(v, position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        bindView(holder, items.get(position), position);
    }
}
