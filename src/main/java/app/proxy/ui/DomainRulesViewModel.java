/*
 * Holds the domain rule switch and the per-host rule set for the domain rules screen. The switch
 * lives in app preferences. Host rules are read from ProxyAppStore entries whose filter is set and
 * active, then split by a flag into allowed and blocked lists. As rules change they are written
 * back entry by entry. Each rule change updates the in-memory HostRuleSet first and republishes it
 * through LiveData.
 */
package app.proxy.ui;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.browser.data.prefs.AppSettings;
import app.browser.data.prefs.AppStateManager;
import app.browser.data.prefs.PrefsEditor;
import app.galvobex.GalvoBex;
import app.galvobex.GalvoBexEditor;
import app.browser.data.galvobex.store.ProxyAppStore;
import app.browser.ui.settings.rules.HostRuleSet;

import java.util.ArrayList;
import java.util.List;

import mark.via.common.rx.AutoDisposeViewModel;

public class DomainRulesViewModel extends AutoDisposeViewModel {
    public final MutableLiveData<Boolean> enabled = new MutableLiveData<>();
    public final MutableLiveData<HostRuleSet> rulesLiveData = new MutableLiveData<>(null);
    public final ProxyAppStore repository;
    public final AppSettings settingsStore;
    public HostRuleSet rules = null;

    public DomainRulesViewModel(ProxyAppStore repository, AppSettings settingsStore) {
        this.repository = repository;
        this.settingsStore = settingsStore;
    }

    public boolean isEnabled() {
        return settingsStore.getPrefs().isDomainRulesEnabled();
    }

    public LiveData<Boolean> getEnabled() {
        return enabled;
    }

    public HostRuleSet getRules() {
        return rules;
    }

    public LiveData<HostRuleSet> getRulesLiveData() {
        return rulesLiveData;
    }

    /**
     * Before load() has built the rule set, every host is reported with the switch value itself.
     */
    public boolean isDomainAllowed(String host) {
        if (rules == null) {
            return isEnabled();
        }
        return rules.isAllowed(host, isEnabled());
    }

    /**
     * Preferences are read, changed and written back as a whole; the app state is then flagged as
     * changed and the LiveData value set, which rebuilds the fragment's list. setValue must be
     * called on the main thread.
     */
    public void setEnabled(boolean enabled) {
        PrefsEditor s = settingsStore.getPrefs();
        s.setDomainRulesEnabled(enabled);
        settingsStore.setPrefs(s);
        AppStateManager.getInstance().setChanged(true);
        this.enabled.setValue(enabled);
    }

    public void load() {
        enabled.setValue(isEnabled());
        List<String> allowList = new ArrayList<>();
        List<String> blockList = new ArrayList<>();
        for (String query : repository.getKeys()) {
            GalvoBex c = repository.getConf(query);
            // Entries with no config, no filter or an inactive filter are left out of both lists.
            if (c == null || !c.isFilterSet() || !c.isFilterActive()) {
                continue;
            }
            // Flag 8 (default false) selects the list: true puts the host in the allow list.
            if (c.getFlag8(false)) {
                allowList.add(query);
            } else {
                blockList.add(query);
            }
        }
        rules = new HostRuleSet(blockList, allowList);
        rulesLiveData.setValue(rules);
    }

    public void setDomainRule(String domain, boolean allowed) {
        // Nothing is stored until load() has created the rule set, and only when put returns true.
        // The stored flag 8 equals allowed, the same flag load() reads, so a host saved with
        // allowed=true is placed in the allow list on the next load.
        if (rules != null && rules.put(domain, allowed)) {
            GalvoBexEditor e = repository.edit(domain);
            e.setFilterSet(true);
            e.setFlag8(allowed);
            repository.save(domain, e);
            rulesLiveData.setValue(rules);
        }
    }

    public void deleteDomain(String domain) {
        // Only the filter part of the entry is cleared. The entry is deleted when nothing else
        // remains in it and saved otherwise, so the host's other stored settings survive.
        if (rules != null && rules.remove(domain)) {
            rulesLiveData.setValue(rules);
            GalvoBexEditor e = repository.edit(domain);
            e.clearFilter();
            if (e.isEmpty()) {
                repository.delete(domain);
            } else {
                repository.save(domain, e);
            }
        }
    }
}
