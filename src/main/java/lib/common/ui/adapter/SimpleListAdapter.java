package lib.common.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import lib.common.ui.list.SimpleViewHolder;

/**
 * A list adapter over items whose rows subclasses make and fill, with tap and long-press listeners.
 */
public abstract class SimpleListAdapter<T> extends RecyclerView.Adapter<SimpleViewHolder> {

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface ItemLongClickListener {
        boolean onItemLongClick(View view, int position);
    }

    private List<T> items;
    private ItemClickListener clickListener;
    private ItemLongClickListener longClickListener;

    protected SimpleListAdapter(List<T> items) {
        this.items = items;
    }

    public abstract View onCreateItemView(Context context, ViewGroup parent);

    public abstract void onBindItem(SimpleViewHolder holder, T item, int position);

    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setItemClickListener(ItemClickListener listener) {
        clickListener = listener;
    }

    public void setItemLongClickListener(ItemLongClickListener listener) {
        longClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SimpleViewHolder holder = new SimpleViewHolder(onCreateItemView(parent.getContext(), parent));
        holder.itemView.setOnClickListener(v -> {
            if (clickListener != null && holder.l() >= 0) {
                clickListener.onItemClick(v, holder.l());
            }
        });
        holder.itemView.setOnLongClickListener(v -> longClickListener != null && holder.l() >= 0
                && longClickListener.onItemLongClick(v, holder.l()));
        return holder;
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, int position) {
        onBindItem(holder, items.get(position), position);
    }
}
