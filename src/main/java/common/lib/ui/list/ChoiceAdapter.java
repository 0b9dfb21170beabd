/*
 * Holds its own copy of the items, asks the subclass for each row's view and binding, and routes
 * row taps and long presses to optional listeners along with a position. Subclasses may swap the
 * holder type through createHolder.
 */
package common.lib.ui.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of one kind of item whose rows the subclass makes and binds; tells a listener which row
 * was tapped.
 */
public abstract class ChoiceAdapter<T> extends RecyclerView.Adapter<ChoiceViewHolder> {
    protected List<T> items;
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(View view, int position);
    }

    public ChoiceAdapter(List<T> items) {
        // The given list is copied, so later changes to it never reach the adapter; changes must
        // go through getItems followed by a notify call.
        this.items = new ArrayList<>(items);
    }

    public abstract View onCreateItemView(Context context, ViewGroup parent);

    public abstract void onBindItem(ChoiceViewHolder holder, T item, int position);

    public void setOnItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        longClickListener = listener;
    }

    public void refreshItem(int position) {
        notifyItemChanged(position);
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public List<T> getItems() {
        return items;
    }

    @Override
    public ChoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ChoiceViewHolder holder = createHolder(onCreateItemView(parent.getContext(), parent));
        holder.itemView.setOnClickListener(v -> {
            // Listeners are read at tap time, so setting them after rows exist still works. A tap
            // is passed on only while holder.l() is not negative, and that value is the position
            // reported.
            if (clickListener != null && holder.l() >= 0) {
                clickListener.onItemClick(v, holder.l());
            }
        });
        // With no listener or a negative holder.l() this returns false, so the long press is not
        // consumed.
        holder.itemView.setOnLongClickListener(v -> longClickListener != null && holder.l() >= 0
                && longClickListener.onItemLongClick(v, holder.l()));
        return holder;
    }

    protected ChoiceViewHolder createHolder(View itemView) {
        return new ChoiceViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ChoiceViewHolder holder, int position) {
        onBindItem(holder, items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
