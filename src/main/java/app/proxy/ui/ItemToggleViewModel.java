/*
 * Keeps the global on/off preference and a HostRuleSet of hosts from the store, exposing both as
 * LiveData. reload fills the rule set from the store. setItem and resetItem change one host in the
 * set, write the same change to the store, and republish only when the set reports a change.
 * setEnabled saves the global preference and publishes the new value directly.
 */
package app.proxy.ui;

import androidx.lifecycle.LiveData;

import androidx.lifecycle.MutableLiveData;

import app.browser.ui.settings.rules.HostRuleSet;

import app.galvobex.GalvoBex;
import app.galvobex.GalvoBexEditor;
import app.browser.data.galvobex.store.ProxyAppStore;

import app.browser.data.prefs.AppSettings;
import app.browser.data.prefs.PrefsEditor;

import java.util.ArrayList;
import java.util.List;

import mark.via.common.rx.AutoDisposeViewModel;

/**
 * ViewModel holding toggle rule information.
 */
public class ItemToggleViewModel extends AutoDisposeViewModel {
    public final ProxyAppStore repository;

    public final AppSettings settings;

    /**
     * Null until reload runs. setItem and resetItem do nothing while it is null, and isItemEnabled
     * falls back to the global setting.
     */
    public HostRuleSet filter = null;

    public final MutableLiveData<Boolean> enabledData = new MutableLiveData<>();

    public final MutableLiveData<HostRuleSet> filterData = new MutableLiveData<>(null);

    public ItemToggleViewModel(ProxyAppStore repository, AppSettings settings) {
        this.repository = repository;
        this.settings = settings;
    }

    /**
     * The key is used exactly as given. When the rule changes, the store entry is marked
     * customized and its flag set.
     */
    public void setItem(String key, boolean enabled) {
        if (filter != null && filter.setEnabled(key, enabled)) {
            GalvoBexEditor editor = repository.getEditor(key);
            editor.setCustomized(true);
            editor.setFlag1024Not(enabled);
            repository.save(key, editor);

            filterData.setValue(filter);
        }
    }

    public LiveData<Boolean> getEnabledData() {
        return enabledData;
    }

    public HostRuleSet getFilter() {
        return filter;
    }

    public LiveData<HostRuleSet> getFilterData() {
        return filterData;
    }

    /**
     * Read from prefs on every call, not from enabledData.
     */
    public boolean isEnabled() {
        return settings.getPrefs().isItemToggleEnabled();
    }

    public boolean isItemEnabled(String key) {
        if (filter == null) {
            return isEnabled();
        }

        return filter.isEnabled(key,
                isEnabled());
    }

    public void reload() {
        enabledData.setValue(isEnabled());

        List<String> mode3 = new ArrayList<>();
        List<String> mode2 = new ArrayList<>();

        for (String host: repository.getKeys()) {
            GalvoBex conf = repository.getConf(host);
            // A host is listed only when getFlag1024Not returns the same result for the arguments
            // true and false. Hosts where that result is true go to mode3, the second constructor
            // argument, and the rest go to mode2.
            if (conf != null && conf.isFlag1()
                    && conf.getFlag1024Not(true)
                    == conf.getFlag1024Not(false)) {
                if (conf.getFlag1024Not(false)) {
                    mode3.add(host);
                } else {
                    mode2.add(host);
                }
            }
        }

        // A new set replaces the old one on each reload.
        filter = new HostRuleSet(mode2, mode3);
        filterData.setValue(filter);
    }

    public void resetItem(String key) {
        if (filter != null && filter.remove(key)) {
            filterData.setValue(filter);

            GalvoBexEditor editor = repository.getEditor(key);
            // Clearing the flag may leave the entry empty, and in that case the entry is removed
            // rather than saved.
            editor.clearFlag1024Not();
            if (editor.isEmpty()) {
                repository.remove(key);
            } else {
                repository.save(key, editor);
            }
        }
    }

    public void setEnabled(boolean enabled) {
        PrefsEditor editor = settings.getPrefs();
        editor.setItemToggleEnabled(enabled);
        settings.savePrefs(editor);

        // Publishes the value it was given instead of reading prefs again, and the fragment
        // rebuilds its list from it.
        enabledData.setValue(enabled);
    }
}
