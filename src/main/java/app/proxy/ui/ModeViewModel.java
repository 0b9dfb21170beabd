/*
 * Keeps a global plugin mode in the app preferences and per-host on/off choices in the proxy app
 * store, mirrored in an in-memory HostRuleSet for lookups. load() must run first: before it the
 * rule set is null, so isEnabled falls back to the global default and setEnabled and remove do
 * nothing. Each change updates the rule set first, writes the store only when the set reports a
 * change, and then publishes through LiveData.
 */
package app.proxy.ui;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

import app.browser.data.galvobex.store.ProxyAppStore;
import app.browser.data.prefs.AppSettings;
import app.browser.data.prefs.PrefsEditor;
import app.browser.ui.settings.rules.HostRuleSet;
import app.core.proxy.ui.filter.AppKeyUtils;
import app.galvobex.GalvoBex;
import app.galvobex.GalvoBexEditor;
import mark.via.common.rx.AutoDisposeViewModel;

/**
 * The plugins list (SettingsListFragment): the global mode (whitelisting, default or customized)
 * and the sites where plugins run or are blocked, kept as the sites' flag 4.
 */
public class ModeViewModel extends AutoDisposeViewModel {
    public final ProxyAppStore store;
    public final AppSettings settings;
    /**
     * Null until load() builds it from the store.
     */
    public HostRuleSet ruleSet = null;
    public final MutableLiveData<PrefsEditor> configLiveData = new MutableLiveData<>();
    public final MutableLiveData<HostRuleSet> ruleSetLiveData = new MutableLiveData<>();

    public ModeViewModel(ProxyAppStore store, AppSettings settings) {
        this.store = store;
        this.settings = settings;
    }

    public PrefsEditor getConfig() {
        return configLiveData.getValue();
    }

    public boolean isWhitelisting() {
        return settings.getPrefs().isWhitelisting();
    }

    public void setMode(boolean customized, boolean whitelisting) {
        PrefsEditor prefs = settings.getPrefs();
        prefs.setPluginsMode(customized, whitelisting);
        settings.savePrefs(prefs);
        // Re-reads the preferences after saving, so observers get the stored state rather than the
        // edited object.
        configLiveData.setValue(settings.getPrefs());
    }

    public LiveData<PrefsEditor> getConfigLiveData() {
        return configLiveData;
    }

    public HostRuleSet getRuleSet() {
        return ruleSet;
    }

    public LiveData<HostRuleSet> getRuleSetLiveData() {
        return ruleSetLiveData;
    }

    public boolean isEnabled(String host) {
        // Hosts without a rule get the global default. For example, with whitelisting on, an
        // unlisted host is disabled.
        return ruleSet == null ? !isWhitelisting() : ruleSet.isAllowed(host, !isWhitelisting());
    }

    public void setEnabled(String host, boolean enabled) {
        // The rule set and the store are both addressed by the normalized key, not by the raw host
        // string.
        String key = AppKeyUtils.normalizeKey(host);
        // The store is written and observers are notified only when put returns true.
        if (ruleSet != null && ruleSet.put(key, enabled)) {
            GalvoBexEditor editor = store.edit(key);
            // The entry is marked enabled because load() skips entries that are not enabled.
            editor.setEnabled(true);
            editor.setFlag4(enabled);
            store.save(key, editor);
            ruleSetLiveData.setValue(ruleSet);
        }
    }

    public void remove(String host) {
        String key = AppKeyUtils.normalizeKey(host);
        if (ruleSet != null && ruleSet.remove(key)) {
            ruleSetLiveData.setValue(ruleSet);
            GalvoBexEditor editor = store.edit(key);
            // Only this option's flag is cleared. The entry is deleted when nothing else remains
            // in it, and is kept otherwise so that other settings for the host survive.
            editor.clearFlag4();
            if (editor.isEmpty()) {
                store.delete(key);
            } else {
                store.save(key, editor);
            }
        }
    }

    public void load() {
        configLiveData.setValue(settings.getPrefs());
        List<String> off = new ArrayList<>();
        List<String> on = new ArrayList<>();
        for (String host : store.getAll()) {
            GalvoBex conf = store.getGalvoBex(host);
            // Only enabled entries with flag 4 set become rules. A true flag goes to the on list
            // and a false flag to the off list.
            if (conf != null && conf.isEnabled() && conf.isFlag4Set()) {
                (conf.getFlag4(false) ? on : off).add(host);
            }
        }
        // The constructor takes the off list first, then the on list.
        ruleSet = new HostRuleSet(off, on);
        ruleSetLiveData.setValue(ruleSet);
    }
}
