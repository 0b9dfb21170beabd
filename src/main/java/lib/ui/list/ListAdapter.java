/*
 * Adapter that draws every ListItem row through one shared SettingBinder. The click listener set
 * here goes to that binder, and replacing the rows always redraws the whole list.
 */
package lib.ui.list;

import android.view.View;

import java.util.List;

import core.kit.ui.items.SettingBinder;
import lib.kit.ui.adapter.MultiTypeAdapter;

/**
 * A list of settings rows with one click listener.
 */
public class ListAdapter extends MultiTypeAdapter {
    private final SettingBinder<ListItem> binder = new SettingBinder<>();

    public interface Listener {
        void onItemClick(View view, int position, ListItem item);
    }

    public ListAdapter(List<? extends ListItem> items) {
        super(items);
        register(ListItem.class, binder);
    }

    public void setClickListener(Listener listener) {
        binder.setOnItemClickListener(listener::onItemClick);
    }

    /** The new rows replace the shown ones. */
    @Override
    public void setItems(List<?> items) {
        super.setItems(items);
        // A full refresh, since no finer change notice is given for the new rows.
        notifyDataSetChanged();
    }
}
