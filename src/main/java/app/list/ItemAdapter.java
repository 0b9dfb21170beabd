/*
 * Wraps ListAdapter for Item rows, adding a typed click listener and lookup of rows by type.
 */
package app.list;

import android.view.View;

import java.util.List;

import lib.ui.list.ListAdapter;

/**
 * The adapter of the fixed-row switch screens.
 */
public class ItemAdapter extends ListAdapter {

    public interface OnItemClickListener {
        void onItemClick(View view, int position, Item item);
    }

    public ItemAdapter(List<Item> items) {
        super(items);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        // The base listener passes plain list items, so each is cast to Item.
        setClickListener((view, position, item) -> listener.onItemClick(view, position, (Item) item));
    }

    /** The position of the first row of this type, or -1. */
    public int indexOfType(int type) {
        // A linear scan, so when two rows share a type only the first is found.
        for (int i = 0; i < getItemCount(); i++) {
            if (getItemAt(i).getType() == type) {
                return i;
            }
        }
        return -1;
    }

    /** The row at this position, or null for -1. */
    public Item getItemAt(int position) {
        // Any negative position gives null, not just -1, so indexOfType's result can be passed
        // straight in.
        return position < 0 ? null : (Item) getItem(position);
    }
}
