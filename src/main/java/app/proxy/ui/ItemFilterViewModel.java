/*
 * Follows the same flow as the mode-based filter view model, but per-host modes live in the
 * state8192 field and the default is kept as one boolean preference. Because of that, the default
 * can only be 2 or 3. setDefaultMode stores whether the mode is 3, and refreshMode maps true to 3
 * and false to 2, so picking 1 as the default reads back as 2. reload, setMode and resetItem
 * group, change and clear hosts against the same filter, and they publish only when the filter
 * reports a change.
 */
package app.proxy.ui;

import androidx.lifecycle.LiveData;

import app.browser.data.prefs.AppSettings;
import app.browser.data.prefs.PrefsEditor;
import app.galvobex.GalvoBex;
import app.galvobex.GalvoBexEditor;
import app.browser.data.galvobex.store.ProxyAppStore;
import app.core.proxy.ui.filter.AppKeyUtils;
import app.core.settings.proxy.model.ItemFilter;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

import mark.via.common.rx.AutoDisposeViewModel;

/**
 * ViewModel holding item filter information.
 */
public class ItemFilterViewModel extends AutoDisposeViewModel implements ItemFilterModel {
    public final ProxyAppStore repository;

    public final AppSettings settings;

    public ItemFilter filter = null;

    public final MutableLiveData<Integer> modeData = new MutableLiveData<>();

    /**
     * Created without a value, so observers are not called until reload publishes the filter.
     */
    public final MutableLiveData<ItemFilter> filterData = new MutableLiveData<>();

    public ItemFilterViewModel(ProxyAppStore repository, AppSettings settings) {
        this.repository = repository;
        this.settings = settings;
    }

    public void setMode(String key, int mode) {
        key = AppKeyUtils.normalizeKey(key);
        // Writes to the store only when the filter reports a change, and marks the entry
        // customized.
        if (filter != null && filter.setMode(key, mode)) {
            GalvoBexEditor editor = repository.getEditor(key);
            editor.setCustomized(true);
            editor.setState8192(mode);
            repository.save(key, editor);

            filterData.setValue(filter);
        }
    }

    /**
     * A null key yields the default mode, as does any key before reload has built the filter.
     */
    public int getModeFor(String key) {
        if (key == null || filter == null) {
            return getMode();
        } else {
            return filter.getMode(key, getMode());
        }
    }

    /**
     * Fills modeData from prefs on the first read. After that the value is always 2 or 3.
     */
    public int getMode() {
        if (modeData.getValue() == null) {
            refreshMode();
        }
        return modeData.getValue();
    }

    /**
     * Returns the same value as getMode, under the name the fragment calls through
     * ItemFilterModel.
     */
    public int getDefaultMode() {
        return getMode();
    }

    public LiveData<Integer> getModeData() {
        return modeData;
    }

    public ItemFilter getFilter() {
        return filter;
    }

    public MutableLiveData<ItemFilter> getFilterData() {
        return filterData;
    }

    public void reload() {
        refreshMode();
        List<String> mode1 = new ArrayList<>();
        List<String> mode2 = new ArrayList<>();
        List<String> mode3 = new ArrayList<>();

        // Keeps hosts that have a conf, have flag1 set and have a non-zero state8192. Values 3 and
        // 2 are grouped as such, and any other non-zero value as 1.
        for (String host: repository.getKeys()) {
            GalvoBex conf = repository.getConf(host);
            int value = conf == null ? 0 : conf.getState8192();
            if (conf != null && conf.isFlag1() && value != 0) {
                if (value == 3) {
                    mode3.add(host);
                } else if (value == 2) {
                    mode2.add(host);
                } else {
                    mode1.add(host);
                }
            }
        }

        filter = new ItemFilter();
        filter.addAll(mode1, 1);
        filter.addAll(mode2, 2);
        filter.addAll(mode3, 3);

        filterData.setValue(filter);
    }

    public void resetItem(String key) {
        key = AppKeyUtils.normalizeKey(key);
        // Setting state8192 to 0 may leave nothing else in the entry, and in that case the entry
        // is removed from the store instead of saved.
        if (filter != null && filter.remove(key)) {
            filterData.setValue(filter);

            GalvoBexEditor editor = repository.getEditor(key);
            editor.setState8192(0);
            if (editor.isEmpty()) {
                repository.remove(key);
            } else {
                repository.save(key, editor);
            }
        }
    }

    public void setDefaultMode(int mode) {
        PrefsEditor editor = settings.getPrefs();
        // Only 3 is stored as true, so 1 and 2 both store false. For example, setDefaultMode(1)
        // followed by refreshMode publishes 2.
        editor.setItemFilterDefaultHighest(mode == 3);
        settings.savePrefs(editor);

        refreshMode();
    }

    public final void refreshMode() {
        int mode;
        if (settings.getPrefs().isItemFilterDefaultHighest()) {
            mode = 3;
        } else {
            mode = 2;
        }
        modeData.setValue(mode);
    }
}
