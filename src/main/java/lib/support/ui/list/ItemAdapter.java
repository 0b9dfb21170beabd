/*
 * Lets a subclass build and fill rows through createView and bindView, which the ChoiceAdapter
 * hooks onCreateItemView and onBindItem forward to. Every holder comes from createHolder as an
 * ItemViewHolder, and that is what lets onBindItem cast it. Each edit changes the shared items
 * list first and notifies second, so the list view reads the new size when it reacts.
 */
package lib.support.ui.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import common.lib.ui.list.ChoiceAdapter;
import common.lib.ui.list.ChoiceViewHolder;

/**
 * A changeable list of one kind of item whose rows the subclass makes and binds.
 */
public abstract class ItemAdapter<T> extends ChoiceAdapter<T> {

    public ItemAdapter(List<T> items) {
        super(items);
    }

    public abstract View createView(Context context, ViewGroup parent);

    public abstract void bindView(ItemViewHolder holder, T item, int position);

    @Override
    public View onCreateItemView(Context context, ViewGroup parent) {
        return createView(context, parent);
    }

    @Override
    public void onBindItem(ChoiceViewHolder holder, T item, int position) {
        bindView((ItemViewHolder) holder, item, position);
    }

    @Override
    protected ChoiceViewHolder createHolder(View itemView) {
        return new ItemViewHolder(itemView);
    }

    public void setItems(List<T> items) {
        // Copies the list, so later changes to the caller's list stay out of the adapter.
        this.items = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    /**
     * position must lie within the list; insertItem alone also accepts the size, which appends at
     * the end.
     */
    public void insertItem(int position, T item) {
        items.add(position, item);
        notifyItemInserted(position);
    }

    public void replaceItem(int position, T item) {
        items.set(position, item);
        notifyItemChanged(position);
    }

    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }
}
