/*
 * Inflates every row from one layout and wires its click and long press to the base adapter's
 * listeners. Subclasses override the two empty hooks, one for styling new rows and one for filling
 * them.
 */
package toolkit.lib.ui.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * An ItemAdapter whose rows come from one layout: onItemViewCreated styles a new row, onBindItem
 * fills it.
 */
public class SimpleItemAdapter<T> extends ItemAdapter<T> {
    private final int layout;

    public SimpleItemAdapter(int layout, List<T> items) {
        super(items);
        this.layout = layout;
    }

    public void onItemViewCreated(View view) {
    }

    public void onBindItem(ItemViewHolder holder, T item, int position) {
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attach set to false lets the layout's params resolve against the
        // list without adding the view to it.
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        // Runs once per created row, before any binding, so styling done here is not repeated when
        // rows are recycled.
        onItemViewCreated(view);
        ItemViewHolder holder = new ItemViewHolder(view);
        view.setOnClickListener(v -> {
            // The position is read at tap time, not captured at creation, because the holder is
            // reused for other items; a tap while the row has NO_POSITION, such as during removal,
            // is dropped.
            int pos = holder.getBindingAdapterPosition();
            if (clickListener != null && pos != RecyclerView.NO_POSITION) {
                clickListener.onItemClick(v, pos);
            }
        });
        view.setOnLongClickListener(v -> {
            int pos = holder.getBindingAdapterPosition();
            // Without a listener or a valid position the long press is not consumed.
            return longClickListener != null && pos != RecyclerView.NO_POSITION && longClickListener.onItemLongClick(v, pos);
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // Looks up the item by position and hands it to the hook.
        onBindItem(holder, items.get(position), position);
    }
}
