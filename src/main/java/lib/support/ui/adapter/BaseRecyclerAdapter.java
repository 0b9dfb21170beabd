/*
 * Holds a list of items and two optional listeners; subclasses build rows and must pass each new
 * holder through bindClicks for taps to reach the listeners. Listeners are read at tap time, so
 * they can be set or replaced after rows exist.
 */
package lib.support.ui.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A list adapter over items, with row tap and long-press listeners.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<ItemHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(View view, int position);
    }

    protected List<T> items;
    protected OnItemClickListener clickListener;
    protected OnItemLongClickListener longClickListener;

    protected BaseRecyclerAdapter(List<T> items) {
        this.items = items;
    }

    /**
     * Keeps the given list itself, not a copy, and redraws every row; a null list makes
     * getItemCount throw.
     */
    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.longClickListener = listener;
    }

    /** Passes the row's taps and long presses, with its position at that time, to the listeners. */
    protected ItemHolder bindClicks(ItemHolder holder) {
        holder.itemView.setOnClickListener(v -> {
            // The position is -1 (NO_POSITION) while the row is detached from its data, as just
            // after a removal, so such taps are dropped.
            if (clickListener != null && holder.getBindingAdapterPosition() >= 0) {
                clickListener.onItemClick(v, holder.getBindingAdapterPosition());
            }
        });
        // Returning false when nothing handles the press leaves the long click unconsumed.
        holder.itemView.setOnLongClickListener(v -> longClickListener != null && holder.getBindingAdapterPosition() >= 0
                && longClickListener.onItemLongClick(v, holder.getBindingAdapterPosition()));
        return holder;
    }
}
