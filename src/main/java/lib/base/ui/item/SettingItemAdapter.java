/*
 * Wraps ListAdapter so that callers get a click callback typed to SettingItem instead of
 * ListAdapter's own item type.
 */
package lib.base.ui.item;

import android.view.View;

import java.util.List;

import lib.ui.list.ListAdapter;

/**
 * The settings list ({@link ListAdapter}) with a listener that is handed SettingItem rows.
 */
public class SettingItemAdapter extends ListAdapter {

    public interface OnItemClickListener {
        void onItemClick(View view, int pos, SettingItem item);
    }

    public SettingItemAdapter(List<SettingItem> items) {
        super(items);
    }

    /**
     * The cast holds because the constructor only accepts a List of SettingItem; each call wraps
     * the given listener in a new lambda and hands that lambda to setClickListener.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        setClickListener((view, pos, item) -> listener.onItemClick(view, pos, (SettingItem) item));
    }
}
