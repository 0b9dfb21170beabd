/*
 * Keeps a global cookie switch in the preferences and per-host on/off overrides in the proxy app
 * store (flag 16), mirrored in a HostRuleSet for lookups. loadRules publishes both and must run
 * before setAppEnabled or removeApp have any effect, because rules stays null until then. Hosts
 * without an override follow the global switch.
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
 * The cookies list (SwitchFragment): the global switch and the sites with cookies on or off,
 * kept as the sites' flag 16.
 */
public class SwitchViewModel extends AutoDisposeViewModel {
    public final ProxyAppStore store;
    public final AppSettings settings;
    public HostRuleSet rules = null;
    public final MutableLiveData<Boolean> enabledLive = new MutableLiveData<>();
    public final MutableLiveData<HostRuleSet> rulesLive = new MutableLiveData<>();

    public SwitchViewModel(ProxyAppStore store, AppSettings settings) {
        this.store = store;
        this.settings = settings;
    }

    public boolean isEnabled() {
        return settings.getPrefs().isCookiesEnabled();
    }

    public void setEnabled(boolean enabled) {
        PrefsEditor prefs = settings.getPrefs();
        prefs.setCookiesEnabled(enabled);
        settings.savePrefs(prefs);
        // Publishes the value that was passed in rather than re-reading the preferences.
        enabledLive.setValue(enabled);
    }

    public LiveData<Boolean> getEnabledLive() {
        return enabledLive;
    }

    public HostRuleSet getRules() {
        return rules;
    }

    public LiveData<HostRuleSet> getRulesLive() {
        return rulesLive;
    }

    public boolean isAppEnabled(String app) {
        // With no rules loaded, or no rule for the host, the global switch decides.
        return rules == null ? isEnabled() : rules.isAllowed(app, isEnabled());
    }

    public void setAppEnabled(String app, boolean enabled) {
        String key = AppKeyUtils.normalizeKey(app);
        // Persists and notifies only when put reports a change.
        if (rules != null && rules.put(key, enabled)) {
            GalvoBexEditor editor = store.edit(key);
            // The entry is marked enabled so that loadRules will pick it up again.
            editor.setEnabled(true);
            editor.setFlag16(enabled);
            store.save(key, editor);
            rulesLive.setValue(rules);
        }
    }

    public void removeApp(String app) {
        String key = AppKeyUtils.normalizeKey(app);
        if (rules != null && rules.remove(key)) {
            rulesLive.setValue(rules);
            GalvoBexEditor editor = store.edit(key);
            // Only flag 16 is cleared; the entry is removed entirely when it is left empty.
            editor.clearFlag16();
            if (editor.isEmpty()) {
                store.delete(key);
            } else {
                store.save(key, editor);
            }
        }
    }

    public void loadRules() {
        enabledLive.setValue(isEnabled());
        List<String> off = new ArrayList<>();
        List<String> on = new ArrayList<>();
        for (String host : store.getAll()) {
            GalvoBex conf = store.getGalvoBex(host);
            // Only enabled entries with flag 16 set count; their flag value decides between the on
            // list and the off list.
            if (conf != null && conf.isEnabled() && conf.isFlag16Set()) {
                (conf.getFlag16(false) ? on : off).add(host);
            }
        }
        rules = new HostRuleSet(off, on);
        rulesLive.setValue(rules);
    }
}
