/*
 * Declares the LiveData a mode screen observes, getters for the current global mode and per-key
 * modes, and calls that set, clear or reload them.
 */
package app.proxy.ui;

import androidx.lifecycle.LiveData;

import app.core.settings.proxy.model.ItemFilter;

/**
 * What ItemFilterModeFragment asks of its view model: a global mode and each host's mode (1 allow,
 * 2 block, 3 ask) of one per-site option. ItemFilterModeViewModel keeps the downloads option,
 * ItemFilterViewModel the pop-ups option (AppDnsFragment).
 */
public interface ItemFilterModel {
    LiveData<Integer> getModeData();

    LiveData<ItemFilter> getFilterData();

    ItemFilter getFilter();

    int getDefaultMode();

    void setDefaultMode(int mode);

    int getModeFor(String key);

    void setMode(String key, int mode);

    void resetItem(String key);

    void reload();
}
