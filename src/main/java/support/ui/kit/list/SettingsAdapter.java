/*
 * Turns a Listener into SettingItemAdapter's click listener through a method reference.
 */
package support.ui.kit.list;

import android.view.View;

import java.util.List;

import lib.base.ui.item.SettingItem;
import lib.base.ui.item.SettingItemAdapter;

/**
 * The settings list ({@link SettingItemAdapter}) with its listener under the name the tab options
 * use.
 */
public class SettingsAdapter extends SettingItemAdapter {

    public interface Listener {
        void onItemClick(View view, int position, SettingItem item);
    }

    public SettingsAdapter(List<SettingItem> items) {
        super(items);
    }

    public void setListener(Listener listener) {
        // Replaces any earlier listener. The method reference throws at once if listener is null,
        // so null cannot be used to clear it.
        setOnItemClickListener(listener::onItemClick);
    }
}
