/*
 * Keeps parallel lists of registered classes and binders, whose shared index serves as the
 * RecyclerView view type. getItemViewType finds that index for an item's class, and
 * onCreateViewHolder and onBindViewHolder pick the binder by it. The item list is a private copy
 * that setItems replaces without notifying, so callers must send notify calls themselves.
 */
package lib.kit.ui.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import core.kit.ui.holder.ViewHolder;
import lib.kit.ui.item.ItemBinder;

/**
 * A list adapter whose rows are bound by the binder registered for the item's class (or the
 * nearest registered superclass).
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class MultiTypeAdapter extends RecyclerView.Adapter<ViewHolder> {
    private final List<Class<?>> classes = new ArrayList<>();
    private final List<ItemBinder> binders = new ArrayList<>();
    private List<Object> items;

    public MultiTypeAdapter(List<?> items) {
        this.items = new ArrayList<>(items);
    }

    // Registration order fixes the view type. Registering the same class twice leaves the second
    // binder unreachable, because indexOf finds the first.
    public <T> void register(Class<? extends T> type, ItemBinder<T, ?> binder) {
        classes.add(type);
        binders.add(binder);
    }

    public void setItems(List<?> items) {
        this.items = new ArrayList<>(items);
    }

    // Returns the internal list itself, so edits through it change the adapter's rows without any
    // notification.
    public List<Object> getItems() {
        return items;
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public void refreshItem(int position) {
        notifyItemChanged(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Walks the class and its superclasses, but not interfaces. For example, with CardItem
        // registered at index 0, a subclass of CardItem also gets type 0.
        for (Class<?> type = items.get(position).getClass(); type != null; type = type.getSuperclass()) {
            int index = classes.indexOf(type);
            if (index >= 0) {
                return index;
            }
        }
        throw new IllegalStateException("no binder for " + items.get(position).getClass());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return binders.get(viewType).onCreateViewHolder(parent.getContext(), parent);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The binder is chosen from the holder's view type, so it is the same binder that created
        // the holder.
        binders.get(holder.getItemViewType()).onBindViewHolder(holder, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void updateItem(int position) {
        notifyItemChanged(position);
    }
    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
        binders.get(holder.getItemViewType()).onBindViewHolder(holder, items.get(position), payloads);
    }
}
