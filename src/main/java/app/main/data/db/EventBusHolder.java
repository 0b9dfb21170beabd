/*
 * A single shared instance whose invalidate call sets the app-wide modified flag in
 * AppStateManager to true.
 */
package app.main.data.db;

/**
 * Tells the open pages that a stored user agent changed, so they stop using the old text.
 */
public class EventBusHolder {
    private static final EventBusHolder instance = new EventBusHolder();

    public static EventBusHolder getInstance() {
        return instance;
    }

    public void invalidate(int id) {
        app.browser.data.prefs.AppStateManager.getInstance().setModified(true);
    }
}
