/*
 * Asks the factory for a new view per row holder, lets the subclass style it once through
 * onItemViewCreated, wires clicks through bindClicks, and on each bind hands the item at that
 * position to onBindItem.
 */
package lib.support.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A list adapter whose rows are made by a factory; subclasses style and fill them.
 */
public abstract class SimpleRecyclerAdapter<T> extends BaseRecyclerAdapter<T> {
    private final ItemFactories.ItemFactory factory;

    public SimpleRecyclerAdapter(ItemFactories.ItemFactory factory, List<T> items) {
        super(items);
        this.factory = factory;
    }

    public void onItemViewCreated(View item) {
    }

    public abstract void onBindItem(ItemHolder holder, T item, int position);

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = factory.create(parent.getContext());
        onItemViewCreated(view);
        return bindClicks(new ItemHolder(view));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        // getItem throws for a position outside the list.
        onBindItem(holder, getItem(position), position);
    }
}
