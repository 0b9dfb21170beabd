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
        onBindItem(holder, getItem(position), position);
    }
}
