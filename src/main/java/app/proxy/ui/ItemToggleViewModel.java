package app.proxy.ui;

import androidx.lifecycle.LiveData;

import b.j.m_2;

import app.core.proxy.ui.filter.HostRuleSet;

import app.galvobex.GalvoBex;
import app.galvobex.GalvoBexEditor;
import app.core.data.siteconf.store.ProxyAppStore;

import app.core.data.settings.AppSettings;
import app.core.data.settings.PrefsEditor;

import java.util.ArrayList;
import java.util.List;

import mark.via.common.rx.AutoDisposeViewModel;

/**
 * ViewModel holding toggle rule information.
 */
public class ItemToggleViewModel extends AutoDisposeViewModel {
    /**
     * Store of per-host settings; toggle changes are written straight back to it.
     */
    public final ProxyAppStore repository;

    public final AppSettings settings;

    public HostRuleSet filter = null;

    public final m_2<Boolean> enabledData = new m_2<>();

    /**
     * Starts with a null filter, so observers render only the fixed rows until reload runs.
     */
    public final m_2<HostRuleSet> filterData = new m_2<>(null);

    public ItemToggleViewModel(ProxyAppStore repository, AppSettings settings) {
        this.repository = repository;
        this.settings = settings;
    }

    /**
     * The key is used as given, without normalization. The store is written only when the rule set
     * reports a change.
     */
    public void setItem(String key, boolean enabled) {
        if (filter != null && filter.setEnabled(key, enabled)) {
            GalvoBexEditor editor = repository.getEditor(key);
            editor.setCustomized(true);
            editor.setFlag1024Not(enabled);
            repository.save(key, editor);

            filterData.l(filter);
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

    public boolean isEnabled() {
        return settings.getPrefs().isItemToggleEnabled();
    }

    /**
     * With no rule set yet, every host follows the global switch.
     */
    public boolean isItemEnabled(String key) {
        if (filter == null) {
            return isEnabled();
        }

        return filter.isEnabled(key,
                isEnabled());
    }

    public void reload() {
        enabledData.l(isEnabled());

        List<String> mode3 = new ArrayList<>();
        List<String> mode2 = new ArrayList<>();

        for (String host: repository.getKeys()) {
            GalvoBex conf = repository.getConf(host);
            // A host counts only when getFlag1024Not returns the same value for both fallbacks,
            // meaning an explicit value is stored. A host with no stored value, whose result would
            // just echo the fallback, is skipped.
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

        filter = new HostRuleSet(mode2, mode3);
        filterData.l(filter);
    }

    /**
     * The store entry is removed when clearing the flag leaves the editor empty.
     */
    public void resetItem(String key) {
        if (filter != null && filter.remove(key)) {
            filterData.l(filter);

            GalvoBexEditor editor = repository.getEditor(key);
            editor.clearFlag1024Not();
            if (editor.isEmpty()) {
                repository.remove(key);
            } else {
                repository.save(key, editor);
            }
        }
    }

    /**
     * The preference is saved before publishing, so observers that read isEnabled see the new
     * value.
     */
    public void setEnabled(boolean enabled) {
        PrefsEditor editor = settings.getPrefs();
        editor.setItemToggleEnabled(enabled);
        settings.savePrefs(editor);

        enabledData.l(enabled);
    }
}
