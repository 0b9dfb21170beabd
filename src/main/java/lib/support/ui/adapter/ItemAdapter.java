/*
 * Inflates each row from one layout, lets subclasses adjust the new view (setupView) and fill it
 * per item (bindItem or the three-argument onBindViewHolder). The constructor's list is kept and
 * edited in place by submitList and removeAt, so the caller's list changes too. Taps and long
 * presses are wired once per created row and report the row's position at that moment.
 */
package lib.support.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** A list of rows inflated from one layout; subclasses bind each item. */
public abstract class ItemAdapter<T> extends RecyclerView.Adapter<ItemHolder> {
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(View view, int position);
    }

    private final int layout;
    private final List<T> items;
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;

    public ItemAdapter(int layout, List<T> items) {
        this.layout = layout;
        this.items = items;
    }

    /**
     * Hook run once per inflated row, before it is wrapped in a holder; empty by default.
     */
    public void setupView(View view) {
    }

    /** Binds a row; by default through onBindViewHolder(holder, item, position). */
    public void bindItem(ItemHolder holder, T item, int position) {
        onBindViewHolder(holder, item, position);
    }

    public void onBindViewHolder(ItemHolder holder, T item, int position) {
    }

    /** Shows the list (the same as submitList). */
    public void setItems(List<T> list) {
        submitList(list);
    }

    public int getCount() {
        return getItemCount();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        longClickListener = listener;
    }

    /**
     * Out-of-range positions, including -1, give null instead of throwing.
     */
    public T getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** Shows a copy of the list. */
    public void submitList(List<T> list) {
        // Copying first keeps the contents when the caller passes this adapter's own list, which
        // clear would otherwise empty.
        List<T> copy = new ArrayList<>(list);
        items.clear();
        items.addAll(copy);
        notifyDataSetChanged();
    }

    public void removeAt(int position) {
        // Throws IndexOutOfBoundsException for a bad position; notifyItemRemoved lets the list
        // animate just that row instead of redrawing all.
        items.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the layout's root gets its layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        setupView(view);
        ItemHolder holder = new ItemHolder(view);
        view.setOnClickListener(v -> {
            if (clickListener != null && holder.getBindingAdapterPosition() >= 0) {
                clickListener.onItemClick(v, holder.getBindingAdapterPosition());
            }
        });
        view.setOnLongClickListener(v -> longClickListener != null && holder.getBindingAdapterPosition() >= 0
                && longClickListener.onItemLongClick(v, holder.getBindingAdapterPosition()));
        return holder;
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        bindItem(holder, items.get(position), position);
    }
}
