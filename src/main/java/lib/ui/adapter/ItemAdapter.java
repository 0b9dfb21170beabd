/*
 * Inflates every row from one layout resource and leaves filling it to bind, on top of
 * ChoiceAdapter's items list. updateItems swaps in a new list and lets a DiffUtil result report
 * the changes, while removeAt and getCount work on the same list.
 */
package lib.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;

import java.util.ArrayList;
import java.util.List;

import common.lib.ui.list.ChoiceAdapter;
import common.lib.ui.list.ChoiceViewHolder;
import core.kit.ui.holder.ViewHolder;

/**
 * A list of one kind of item, each row inflated from one layout and filled by bind.
 */
public abstract class ItemAdapter<T> extends ChoiceAdapter<T> {
    private final int layout;

    public ItemAdapter(int layout, List<T> items) {
        super(items);
        this.layout = layout;
    }

    public abstract void bind(ViewHolder holder, T item, int position);

    @Override
    public View onCreateItemView(Context context, ViewGroup parent) {
        // attachToRoot false leaves the attaching to the RecyclerView, while parent still supplies
        // the layout params.
        return LayoutInflater.from(context).inflate(layout, parent, false);
    }

    @Override
    public void onBindItem(ChoiceViewHolder holder, T item, int position) {
        bind(holder, item, position);
    }

    /** Shows the new items, moving only the rows the diff finds changed. */
    public void updateItems(List<T> newItems, DiffUtil.Callback diff) {
        // The diff runs before items is replaced, because the callback compares lists the caller
        // gave it. The updates are dispatched afterwards, so the adapter already reports the new
        // size when the notifications arrive. The new list is copied.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(diff);
        items = new ArrayList<>(newItems);
        result.dispatchUpdatesTo(this);
    }

    public void removeAt(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    public int getCount() {
        return items.size();
    }
}
