/*
 * Holds the default mode read from preferences and an ItemFilter of hosts grouped by mode 1, 2 or
 * 3, exposing both as LiveData for the fragment. reload rebuilds the filter from every host in the
 * store, using each host's state64 value. setMode and resetItem change one host in the filter and
 * write the same change to the store, but only when the filter reports that something changed. The
 * default mode is saved as a plain value through the prefs editor and read back into modeData
 * after each save.
 */
package app.proxy.ui;

import androidx.lifecycle.MutableLiveData;

import app.core.proxy.ui.filter.AppKeyUtils;
import app.core.settings.proxy.model.ItemFilter;

import app.galvobex.GalvoBex;
import app.galvobex.GalvoBexEditor;
import app.browser.data.galvobex.store.ProxyAppStore;

import app.browser.data.prefs.AppSettings;
import app.browser.data.prefs.PrefsEditor;

import java.util.ArrayList;
import java.util.List;

import mark.via.common.rx.AutoDisposeViewModel;

/**
 * ViewModel holding item filter information.
 */
public class ItemFilterModeViewModel extends AutoDisposeViewModel implements ItemFilterModel {
    public final ProxyAppStore repository;

    public final AppSettings settings;

    /**
     * Stays null until reload runs, and setMode and resetItem do nothing while it is null.
     */
    public ItemFilter filter = null;

    public final MutableLiveData<Integer> modeData = new MutableLiveData<>();

    /**
     * Starts with an explicit null value, so an observer is called once with null and shows only
     * the fixed rows.
     */
    public final MutableLiveData<ItemFilter> filterData = new MutableLiveData<>(null);

    public ItemFilterModeViewModel(ProxyAppStore repository, AppSettings settings) {
        this.repository = repository;
        this.settings = settings;
    }

    public void setMode(String key, int mode) {
        // Keys are normalized first so that the filter and the store see the same form.
        key = AppKeyUtils.normalizeKey(key);
        // Writes to the store only when the filter reports that the mode actually changed. The
        // entry is then marked customized and its state set to the new mode.
        if (filter != null && filter.setMode(key, mode)) {
            GalvoBexEditor editor = repository.getEditor(key);
            editor.setCustomized(true);
            editor.setState64(mode);
            repository.save(key, editor);

            filterData.setValue(filter);
        }
    }

    public int getModeFor(String key) {
        if (filter == null) {
            return getDefaultMode();
        } else {
            return filter.getMode(key, getDefaultMode());
        }
    }

    public MutableLiveData<Integer> getModeData() {
        return modeData;
    }

    /**
     * Reads the prefs lazily when no mode has been published yet.
     */
    public int getDefaultMode() {
        if (modeData.getValue() == null) {
            refreshMode();
        }
        return modeData.getValue();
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

        // Skips hosts with no conf, without flag1 set, or with state 0. States 3 and 2 go to their
        // own lists, and any other non-zero state counts as mode 1.
        for (String host: repository.getKeys()) {
            GalvoBex conf = repository.getConf(host);
            int value = conf == null ? 0 : conf.getState64();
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

        // A fresh filter replaces the old one on each reload, so hosts that no longer qualify drop
        // out.
        filter = new ItemFilter();
        filter.addAll(mode1, 1);
        filter.addAll(mode2, 2);
        filter.addAll(mode3, 3);

        filterData.setValue(filter);
    }

    public void resetItem(String key) {
        key = AppKeyUtils.normalizeKey(key);
        // Publishes before writing to the store. Setting the state to 0 may leave the entry empty,
        // and in that case the whole entry is removed rather than saved.
        if (filter != null && filter.remove(key)) {
            filterData.setValue(filter);

            GalvoBexEditor editor = repository.getEditor(key);
            editor.setState64(0);
            if (editor.isEmpty()) {
                repository.remove(key);
            } else {
                repository.save(key, editor);
            }
        }
    }

    public void setDefaultMode(int mode) {
        PrefsEditor editor = settings.getPrefs();
        editor.setItemFilterModeDefault(mode);
        settings.savePrefs(editor);

        // Reading back publishes the saved value, which makes the observer rebuild the list.
        refreshMode();
    }

    public final void refreshMode() {
        PrefsEditor editor = settings.getPrefs();
        modeData.setValue(editor.getItemFilterModeDefault());
    }
}
