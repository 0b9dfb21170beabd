package app.core.data.db;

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
}
