/*
 * Holds the site-switch rules for the toggle screen: a default value kept in preferences and a
 * HostRuleSet that splits the stored hosts into blocked and allowed. loadRules must run first.
 * Until then siteRules is null, and setSiteRule and removeSiteRule do nothing. Each change is
 * written to the store or to the preferences and published through one of two LiveData, which the
 * fragment observes.
 */
package app.proxy.ui;

import androidx.lifecycle.LiveData;

import androidx.lifecycle.MutableLiveData;

import app.browser.data.prefs.AppSettings;
import app.browser.data.prefs.PrefsEditor;
import app.galvobex.GalvoBex;
import app.galvobex.GalvoBexEditor;
import app.browser.data.galvobex.store.ProxyAppStore;
import app.browser.ui.settings.rules.HostRuleSet;

import java.util.ArrayList;
import java.util.List;

import mark.via.common.rx.AutoDisposeViewModel;

public class SiteToggleViewModel extends AutoDisposeViewModel {
    public final ProxyAppStore store;
    public final AppSettings settings;
    /**
     * Null until loadRules builds it; after that, the same instance is changed in place and
     * republished.
     */
    public HostRuleSet siteRules;
    public final MutableLiveData<Boolean> toggleLiveData;
    public final MutableLiveData<HostRuleSet> rulesLiveData;

    public SiteToggleViewModel(ProxyAppStore store, AppSettings settings) {
        this.siteRules = null;
        this.toggleLiveData = new MutableLiveData<>();
        this.rulesLiveData = new MutableLiveData<>(null);

        this.store = store;
        this.settings = settings;
    }

    public void setSiteRule(String domain, boolean isAllowed) {
        // The store is written only when the rule set accepts the change. The entry is marked
        // active so that loadRules will list it again.
        if (this.siteRules != null && this.siteRules.setAllowed(domain, isAllowed)) {
            GalvoBexEditor editor = store.edit(domain);
            editor.setActive(true);
            editor.setSiteSwitch(isAllowed);
            store.save(domain, editor);
            rulesLiveData.setValue(this.siteRules);
        }
    }

    public boolean isDefaultEnabled() {
        return settings.getPrefs().isSiteSwitchDefault();
    }

    public LiveData<Boolean> getToggleLiveData() {
        return toggleLiveData;
    }

    public HostRuleSet getSiteRules() {
        return this.siteRules;
    }

    public LiveData<HostRuleSet> getRulesLiveData() {
        return this.rulesLiveData;
    }

    /**
     * Before loadRules there are no rules, so every host reports the default.
     */
    public boolean isAllowed(String domain) {
        if (siteRules == null) {
            return isDefaultEnabled();
        }
        return siteRules.isAllowed(domain, isDefaultEnabled());
    }

    public void loadRules() {
        toggleLiveData.setValue(isDefaultEnabled());

        List<String> allowed = new ArrayList<>();
        List<String> blocked = new ArrayList<>();
        for (String domain : store.getHosts()) {
            GalvoBex storageBlock = store.get(domain);
            if (storageBlock != null && storageBlock.isActive()) {
                // Only hosts with an explicit value give the same result for both defaults.
                boolean withTrueDefault = storageBlock.getSiteSwitch(true);
                boolean withFalseDefault = storageBlock.getSiteSwitch(false);
                if (withTrueDefault != withFalseDefault) {
                    continue;
                }
                // Both lookups agree here, so either one gives the host's own value: true lists it
                // as allowed, false as blocked.
                if (withFalseDefault) {
                    allowed.add(domain);
                } else {
                    blocked.add(domain);
                }
            }
        }

        // HostRuleSet takes the blocked list first, then the allowed list.
        siteRules = new HostRuleSet(blocked, allowed);
        rulesLiveData.setValue(siteRules);
    }

    public void removeSiteRule(String domain) {
        if (siteRules == null) return;
        // The store is touched only for a host the rule set actually removed. Its switch value is
        // cleared, and the whole entry is deleted once nothing else is left in it; otherwise the
        // remainder is saved.
        if (siteRules.remove(domain)) {
            rulesLiveData.setValue(siteRules);
            GalvoBexEditor editor = store.edit(domain);
            editor.clearSiteSwitch();
            if (editor.isEmpty()) {
                store.delete(domain);
            } else {
                store.save(domain, editor);
            }
        }
    }

    /**
     * The preferences are read, changed and written back as a whole. The new value is then
     * published so the fragment rebuilds its rows with it.
     */
    public void setDefaultToggle(boolean value) {
        PrefsEditor prefs = settings.getPrefs();
        prefs.setSiteSwitchDefault(value);
        settings.setPrefs(prefs);
        toggleLiveData.setValue(value);
    }
}
