/*
 * Bridges BaseRecyclerAdapter to two subclass hooks. onCreateViewHolder asks onCreateItemView for
 * a row view, wraps it in a SimpleViewHolder and passes it through bindClicks. onBindViewHolder
 * hands onBindItem the holder, the item at that position and the position itself. The listener
 * setters forward to the base class.
 */
package lib.common.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import lib.common.ui.list.SimpleViewHolder;
import lib.support.ui.adapter.BaseRecyclerAdapter;
import lib.support.ui.adapter.ItemHolder;

/**
 * A list adapter over items whose rows subclasses make and fill, with tap and long-press listeners.
 */
public abstract class SimpleListAdapter<T> extends BaseRecyclerAdapter<T> {

    protected SimpleListAdapter(List<T> items) {
        super(items);
    }

    public abstract View onCreateItemView(Context context, ViewGroup parent);

    public abstract void onBindItem(SimpleViewHolder holder, T item, int position);

    /**
     * Both setters forward their listener unchanged to BaseRecyclerAdapter's own setters.
     */
    public void setItemClickListener(OnItemClickListener listener) {
        setOnItemClickListener(listener);
    }

    public void setItemLongClickListener(OnItemLongClickListener listener) {
        setOnItemLongClickListener(listener);
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent's context is passed on, so views made by subclasses pick up the parent's
        // theme.
        return bindClicks(new SimpleViewHolder(onCreateItemView(parent.getContext(), parent)));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever makes SimpleViewHolder instances.
        onBindItem((SimpleViewHolder) holder, getItem(position), position);
    }
}
