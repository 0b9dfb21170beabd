/*
 * Extends ListAdapter so callers get SettingsItem rows directly and can find a row's position by
 * its id.
 */
package lib.common.widget.list;

import android.view.View;

import java.util.List;

import lib.ui.list.ListAdapter;

/**
 * The general settings' list ({@link ListAdapter}) with rows found by their id.
 */
public class RowAdapter extends ListAdapter {

    public interface Listener {
        void onItemClick(View view, int position, SettingsItem item);
    }

    public RowAdapter(List<SettingsItem> items) {
        super(items);
    }

    public void setListener(Listener listener) {
        // Each click is passed to the listener with the item cast to SettingsItem.
        setClickListener((view, position, item) -> listener.onItemClick(view, position, (SettingsItem) item));
    }

    /** The position of the row with this id, or -1. */
    public int indexOf(int id) {
        // A linear scan that returns the first row with a matching id.
        for (int i = 0; i < getItemCount(); i++) {
            if (getItem(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    /** The row at this position, or null for -1. */
    @Override
    public SettingsItem getItem(int position) {
        // Positions of 0 or more go to the base adapter unchanged, so the result of indexOf can be
        // passed straight in.
        return position < 0 ? null : (SettingsItem) super.getItem(position);
    }
}
