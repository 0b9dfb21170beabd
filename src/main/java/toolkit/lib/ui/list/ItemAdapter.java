/*
 * Keeps the list it was given and changes it in place: setItems and removeItem edit that list and
 * notify the RecyclerView. The click listeners are only stored here, for subclasses to call.
 */
package toolkit.lib.ui.list;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A list of items shown as rows; taps and long presses report the row's view and position.
 */
public abstract class ItemAdapter<T> extends RecyclerView.Adapter<ItemViewHolder> {
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(View view, int position);
    }

    protected final List<T> items;
    protected OnItemClickListener clickListener;
    protected OnItemLongClickListener longClickListener;

    protected ItemAdapter(List<T> items) {
        // The list is kept, not copied, so it must allow clear, addAll and remove. Changes the
        // caller makes to it also show in the adapter.
        this.items = items;
    }

    public void setItems(List<T> list) {
        items.clear();
        items.addAll(list);
        // Every row is rebound, since no finer change is known.
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public void removeItem(int position) {
        // A position out of range throws here, before any notification.
        items.remove(position);
        notifyItemRemoved(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        longClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
