/*
 * Holds the global selected agent and the per-site agent list for the user agent screen, and
 * writes site overrides to ProxyAppStore. reload rebuilds both LiveData values from the preset
 * list, the database agents of type 1, the stored global id and each stored host entry. saveAgent
 * and removeAgent edit the cached site list in place, publish it again and then persist through an
 * editor for that host's key. Both return early until reload has published a list. Id -999 marks a
 * custom agent string and -1000 a removed setting, both in memory and in the stored entries.
 */
package app.proxy.ui;

import androidx.lifecycle.LiveData;

import androidx.lifecycle.MutableLiveData;

import app.core.data.db.EventBus;
import app.browser.data.model.agent.UserAgent;
import app.browser.data.prefs.AppSettings;
import app.galvobex.GalvoBex;
import app.galvobex.GalvoBexEditor;
import app.browser.data.galvobex.store.ProxyAppStore;
import app.core.proxy.ui.filter.AppKeyUtils;
import app.browser.proxy.ui.model.SiteUserAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import mark.via.common.rx.AutoDisposeViewModel;

public class UserAgentViewModel extends AutoDisposeViewModel {
    public final EventBus database;

    public final ProxyAppStore settings;
    public final AppSettings config;

    /**
     * Global agent; set only by reload, and only when a listed agent's id equals the stored global
     * id.
     */
    public final MutableLiveData<UserAgent> selectedAgent;

    /**
     * Site overrides, kept sorted after saveAgent and edited in place by saveAgent and
     * removeAgent.
     */
    public final MutableLiveData<List<SiteUserAgent>> agents;

    public UserAgentViewModel(final EventBus database,
                              final ProxyAppStore settings,
                              final AppSettings config) {

        this.selectedAgent = new MutableLiveData<>();
        this.agents = new MutableLiveData<>();

        this.database = database;
        this.settings = settings;
        this.config = config;
    }

    public void saveAgent(final String host, final UserAgent agent) {
        // The host is turned into the store key first, and a null or empty key aborts the save.
        final String key = AppKeyUtils.toKey(host);
        final List<SiteUserAgent> list = getAgents();

        if (list == null || key == null || key.isEmpty() || agent == null) {
            return;
        }

        final SiteUserAgent item = SiteUserAgent.of(key, agent);

        final String custom;

        if (agent.getId() == -999) {
            custom = agent.getValue();
        } else {
            custom = null;
        }
        // The lookup uses SiteUserAgent equality, and a match is replaced by the new item.
        final int pos = list.indexOf(item);

        if (pos >= 0) {
            final SiteUserAgent last = list.get(pos);
            final String agentString;

            // Switching to a non-custom agent keeps the previous entry's custom string, while a
            // custom agent brings its own value.
            if (agent.getId() == -999) {
                agentString = custom;
            } else {
                agentString = last.getCustomAgent();
            }
            timber.log.Timber.d("custom user agent: %s", agentString);
            list.remove(pos);
            item.setCustomAgent(agentString);
        } else {
            timber.log.Timber.d("custom user agent: %s", custom);
            item.setCustomAgent(custom);
        }

        // Adding and then sorting keeps the list ordered, and the same list instance is published
        // again.
        list.add(item);
        Collections.sort(list);
        agents.setValue(list);

        // The store entry is enabled and given the agent's id and value, so reload can rebuild
        // this site from it.
        final GalvoBexEditor editor = settings.edit(key);
        editor.setUserAgentEnabled(true);
        editor.setUserAgentId(agent.getId());
        editor.setUserAgent(agent.getValue());
        settings.save(key, editor);
    }

    public List<UserAgent> getPresets() {
        return database.userAgents().findByType(1);
    }

    public UserAgent getSelectedAgent() {
        return selectedAgent.getValue();
    }

    public List<SiteUserAgent> getAgents() {
        return agents.getValue();
    }

    public LiveData<List<SiteUserAgent>> getAgentsLiveData() {
        return agents;
    }

    public UserAgent findAgent(final String host) {
        // Falls back to the global selection when the host has no override.
        return findAgentOrDefault(host, getSelectedAgent());
    }

    public UserAgent findAgentOrDefault(final String host, final UserAgent def) {
        if (host != null && !host.isEmpty()) {
            // The host is lowercased with Locale.ROOT and compared exactly, so only stored hosts
            // already in lowercase can match, and the first match wins.
            final String lowercase = host.toLowerCase(Locale.ROOT);
            final List<SiteUserAgent> list = getAgents();

            if (list != null && !list.isEmpty()) {
                for (final SiteUserAgent item: list) {
                    if (lowercase.equals(item.getHost())) {
                        return item.toUserAgent();
                    }
                }
            }

        }

        return def;
    }

    public LiveData<UserAgent> getSelectedAgentLiveData() {
        return selectedAgent;
    }

    public void reload(final List<UserAgent> preset) {
        final EventBus db = database;
        // Copies the input so the caller's preset list is not extended.
        final List<UserAgent> list = new ArrayList<>(preset);

        list.addAll(db.userAgents().findByType(1));
        int id = config.getUserAgentId();

        // The first agent whose id equals the stored global id becomes selected. If none matches,
        // the previous selection stays.
        for (final UserAgent agent: list) {
            if (agent.getId() == id) {
                selectedAgent.setValue(agent);
                break;
            }
        }

        final List<SiteUserAgent> uas = new ArrayList<>();

        for (final String host: settings.getHosts()) {
            final GalvoBex conf = settings.get(host);

            if (conf == null || !conf.isUserAgentEnabled() ||
                    conf.getUserAgentChoice() == -1000) {
                // there's no previous user agent setting or it has been
                // deleted, just skip this
                continue;
            }

            // The stored string is read once and used either as the whole custom agent or as the
            // remembered custom text on a preset entry.
            final String custom = conf.getUserAgent(null);

            if (conf.getUserAgentChoice() == -999) {
                final SiteUserAgent agent = new SiteUserAgent(host, -999,
                    custom, custom);
                uas.add(agent);
                continue;
            }

            // Hosts whose stored id matches no known agent are left out of the list.
            for (final UserAgent agent: list) {
                if (agent.getId() == conf.getUserAgentChoice()) {
                    SiteUserAgent item = SiteUserAgent.of(host, agent);
                    item.setCustomAgent(custom);
                    uas.add(item);
                    break;
                }
            }
        }

        agents.setValue(uas);
    }

    public void removeAgent(final String host) {
        final String key = AppKeyUtils.toKey(host);
        final List<SiteUserAgent> list = getAgents();

        if (list == null || key == null || key.isEmpty()) {
            return;
        }

        // Removal relies on SiteUserAgent equality with a key-only instance, and nothing is
        // persisted if no entry matched.
        if (!list.remove(new SiteUserAgent(key))) {
            return;
        }

        agents.setValue(list);
        final GalvoBexEditor editor = settings.edit(key);

        // -1000 marks the user agent setting as removed
        editor.setUserAgentId(-1000);
        editor.setUserAgent(null);

        // If clearing the agent leaves the host entry with no other settings, the whole entry is
        // dropped rather than saved empty.
        if (editor.isEmpty()) {
            settings.remove(key);
        } else {
            settings.save(key, editor);
        }
    }
}
