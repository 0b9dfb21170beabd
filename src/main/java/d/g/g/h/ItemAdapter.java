/*
 * Adapts a list to RecyclerView rows inflated from one layout. Subclasses fill a row in
 * onBindItem, and both bind paths end in onBind. Click and long-click handlers are set once per
 * holder in onCreateViewHolder and read the listener fields and the holder's position at tap time,
 * so listeners set later and rows moved since binding still work. The list is replaced with
 * setItems or changed with removeAt, and each sends the matching notify call.
 */
package d.g.g.h;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of items shown in rows of one layout; subclasses fill each row.
 */
public abstract class ItemAdapter<T> extends RecyclerView.Adapter<ItemHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(View view, int position);
    }

    /**
     * Layout resource inflated for every row.
     */
    private final int layout;
    /**
     * The constructor stores the given list itself, so removeAt changes the caller's list.
     * setItems stores a copy instead.
     */
    private List<T> items;
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;

    public ItemAdapter(int layout, List<T> items) {
        this.layout = layout;
        this.items = items;
    }

    /**
     * Runs once per inflated row, before the holder exists, for setup that need not repeat on
     * every bind.
     */
    public void onItemViewCreated(View itemView) {
    }

    public abstract void onBindItem(ItemHolder holder, T item, int position);

    /**
     * By default payloads are ignored and the row is bound in full.
     */
    public void onBindWithPayloads(ItemHolder holder, int position, List<Object> payloads) {
        onBind(holder, position);
    }

    /**
     * Final, so both bind paths end in the same onBindItem call.
     */
    public final void onBind(ItemHolder holder, int position) {
        onBindItem(holder, items.get(position), position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        longClickListener = listener;
    }

    public void setItems(List<T> items) {
        this.items = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        // Gives null for a position outside the list, such as NO_POSITION, instead of throwing.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public void removeAt(int position) {
        // The index must be valid; the row is removed before the notify so the new count matches.
        items.remove(position);
        notifyItemRemoved(position);
    }

    public void notifyRangeChanged(int start, int end) {
        // end is exclusive: start 2 and end 5 mark 3 rows, positions 2 to 4.
        notifyItemRangeChanged(start, end - start);
    }

    public void notifyAllChanged() {
        notifyItemRangeChanged(0, items.size());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // false keeps the row out of the parent, since RecyclerView attaches it itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        onItemViewCreated(view);
        ItemHolder holder = new ItemHolder(view);
        view.setOnClickListener(v -> {
            // Skips taps on rows with no position, such as rows being removed.
            if (clickListener != null && holder.l() != RecyclerView.NO_POSITION) {
                clickListener.onItemClick(v, holder.l());
            }
        });
        // Gives false when there is no listener, so the long press is not consumed.
        view.setOnLongClickListener(v -> longClickListener != null && holder.l() != RecyclerView.NO_POSITION
                && longClickListener.onItemLongClick(v, holder.l()));
        return holder;
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        onBind(holder, position);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position, List<Object> payloads) {
        onBindWithPayloads(holder, position, payloads);
    }
}
