package app.browser.data.prefs;

/**
 * What the settings screens changed since the browser last applied them: one flag bit per kind.
 */
public class AppStateManager {
    public static final int SETTINGS = 1;
    public static final int USER_AGENT = 2;
    public static final int BOOKMARKS = 4;
    public static final int SEARCH = 8;
    public static final int ADBLOCK = 16;
    private static final AppStateManager instance = new AppStateManager();
    private int flags;

    public static AppStateManager getInstance() {
        return instance;
    }

    public int getFlags() {
        return flags;
    }

    public void clearFlags() {
        flags = 0;
    }

    private void flag(int bit, boolean on) {
        flags = on ? flags | bit : flags & ~bit;
    }

    public void markChanged(boolean changed) {
        flag(SETTINGS, changed);
    }

    public void setChanged(boolean changed) {
        flag(SETTINGS, changed);
    }

    public void setSettingsChanged(boolean changed) {
        flag(SETTINGS, changed);
    }

    public void setModified(boolean changed) {
        flag(USER_AGENT, changed);
    }

    public void setModesChanged(boolean changed) {
        flag(SEARCH, changed);
    }

    public void setAdblockChanged(boolean changed) {
        flag(ADBLOCK, changed);
    }

    /** After data came in from elsewhere: everything is to be applied again. */
    public void refresh() {
        flags |= SETTINGS | USER_AGENT | BOOKMARKS | SEARCH | ADBLOCK;
    }
    public void setBookmarkChanged(boolean changed) {
        flag(BOOKMARKS, changed);
    }

    public void setEntryChanged(boolean changed) {
        flag(BOOKMARKS, changed);
    }

    public void setDataCleared(boolean cleared) {
        flag(BOOKMARKS, cleared);
    }
}
