package app.browser.data.prefs;

/**
 * Flags that tell the browser which settings changed while a settings screen was open, so it
 * applies them when the page comes back.
 */
public class AppStateManager {
    private static final AppStateManager INSTANCE = new AppStateManager();
    private boolean adblockChanged;

    public static AppStateManager getInstance() {
        return INSTANCE;
    }

    public AppStateManager setAdblockChanged(boolean changed) {
        adblockChanged = changed;
        return this;
    }

    public boolean isAdblockChanged() {
        return adblockChanged;
    }
}
