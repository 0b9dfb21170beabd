/*
 * Gives the settings screens access objects over the typed entries kept by SearchSettings. The
 * singleton hands out a new EngineDao or UserAgentDao on each call. Each object takes the
 * SearchSettings instance when it is created and forwards every read and write to it. Engines are
 * stored as type 2 and user agents as type 1, and both use the same name and url columns.
 */
package app.core.data.db;

import app.browser.data.model.agent.UserAgent;
import app.main.data.model.entity.SettingsItem;
import app.search.model.SearchEntry;

import java.util.ArrayList;
import java.util.List;

import app.browser.core.settings.SearchSettings;
import app.data.search.model.EngineInfo;

/**
 * The settings screens' access to the typed entries table (user search engines are type 2).
 */
public class EventBus {
    private static final EventBus instance = new EventBus();

    public static EventBus getInstance() {
        return instance;
    }

    public EngineDao getEngineDao() {
        return new EngineDao();
    }

    /** The user's search engines. */
    public static class EngineDao {
        private final SearchSettings store = SearchSettings.getInstance();

        public List<EngineInfo> findByType(int type) {
            // Returns a fresh list that callers may change without touching the list the store
            // returned.
            return new ArrayList<>(store.getEntriesByType(type));
        }

        public EngineInfo find(int id) {
            return store.getEntry(id);
        }

        public void delete(int id) {
            store.deleteEntry(id);
        }

        public int insert(String name, String url) {
            return store.insertEntry(name, url, 2);
        }

        public boolean update(int id, String name, String url) {
            return store.updateEntry(id, name, url);
        }
    }

    public UserAgentDao userAgents() {
        return new UserAgentDao();
    }

    /**
     * Gives the same kind of object as userAgents: a new UserAgentDao.
     */
    public UserAgentDao getSettingsDao() {
        return new UserAgentDao();
    }

    /** The user's own user agents: entries of type 1, the agent text kept in the url column. */
    public static class UserAgentDao {
        private final SearchSettings store = SearchSettings.getInstance();

        private static UserAgent agent(SearchEntry entry) {
            // An entry of any other type, or a missing id, gives null, so an engine id is never
            // read as a user agent.
            return entry == null || entry.getType() != 1 ? null : UserAgent.create(entry.getId(), entry.getName(), entry.getUrl());
        }

        public UserAgent findById(int id) {
            return agent(store.getEntry(id));
        }

        public List<UserAgent> findByType(int type) {
            List<UserAgent> list = new ArrayList<>();
            // Unlike findById, this does no type check: every entry of the requested type becomes
            // a UserAgent.
            for (SearchEntry entry : store.getEntriesByType(type)) {
                list.add(UserAgent.create(entry.getId(), entry.getName(), entry.getUrl()));
            }
            return list;
        }

        public void deleteById(int id) {
            store.deleteEntry(id);
        }

        /** The editor's view of a stored agent, or null. */
        public SettingsItem find(Integer id) {
            UserAgent agent = findById(id);
            if (agent == null) {
                return null;
            }
            SettingsItem item = new SettingsItem();
            item.setId(agent.getId());
            item.setName(agent.getName());
            item.setValue(agent.getValue());
            return item;
        }

        /** Stores a new agent (type 1); returns its id. */
        public int insert(SettingsItem item) {
            // The item's value goes into the url column.
            return store.insertEntry(item.getName(), item.getValue(), 1);
        }

        public Boolean update(int id, SettingsItem item) {
            return store.updateEntry(id, item.getName(), item.getValue());
        }
    }
}
