/*
 * Keeps one shared record of pending change kinds as bits in a single int. Setters turn bits on or
 * off, and getFlags reports the whole set. Many setters are aliases that write the same bit. Some
 * combine several bits at once. The flags start with both home page files marked dirty, and
 * clearFlags resets everything.
 */
package app.browser.data.prefs;

/**
 * What the settings screens changed since the browser last applied them: one flag bit per kind.
 */
public class AppStateManager {
    /**
     * Each kind is a distinct power of two, so kinds combine with | and are tested with &; a new
     * kind needs the next free bit, 256.
     */
    public static final int SETTINGS = 1;
    public static final int USER_AGENT = 2;
    public static final int BOOKMARKS = 4;
    public static final int SEARCH = 8;
    public static final int ADBLOCK = 16;
    /** The generated home page files are to be written again. */
    public static final int HOME_HTML = 32;
    public static final int HOME_CSS = 64;
    public static final int HOME_LOADING = 128;
    private static final AppStateManager instance = new AppStateManager();
    /**
     * Starts at 32 | 64 = 96, so both home page files count as dirty until something clears them.
     */
    private int flags = HOME_HTML | HOME_CSS;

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
        // On ORs the mask in and off ANDs its complement, so a multi-bit mask changes every bit it
        // holds.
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
        // Sets every bit but HOME_LOADING (127 in total), which keeps its current value.
        flags |= SETTINGS | USER_AGENT | BOOKMARKS | SEARCH | ADBLOCK | HOME_HTML | HOME_CSS;
    }
    public void setBookmarkChanged(boolean changed) {
        flag(BOOKMARKS, changed);
    }

    public void setEntryChanged(boolean changed) {
        // A false here clears both bits: flags 100 (64+32+4) & ~36 gives 64.
        flag(BOOKMARKS | HOME_HTML, changed);
    }

    public void setDataChanged(boolean changed) {
        setEntryChanged(changed);
    }

    public void setDataCleared(boolean cleared) {
        flag(BOOKMARKS, cleared);
    }

    public static AppStateManager get() {
        return instance;
    }

    public boolean isHtmlDirty() {
        return (flags & HOME_HTML) != 0;
    }

    public void setHtmlDirty(boolean dirty) {
        flag(HOME_HTML, dirty);
    }

    public boolean isCssDirty() {
        return (flags & HOME_CSS) != 0;
    }

    public void setCssDirty(boolean dirty) {
        flag(HOME_CSS, dirty);
    }

    /** The home page design changed: both files are to be written again. */
    public AppStateManager setDirty(boolean dirty) {
        // Returns this so further setters can be chained.
        flag(HOME_HTML | HOME_CSS, dirty);
        return this;
    }

    public AppStateManager setLoading(boolean loading) {
        flag(HOME_LOADING, loading);
        return this;
    }

    public AppStateManager setHomeChanged(boolean changed) {
        return setDirty(changed);
    }

    public AppStateManager setBackgroundChanged(boolean changed) {
        // Only the CSS bit changes; the HTML bit is left as it was.
        flag(HOME_CSS, changed);
        return this;
    }

    /** The user has seen the home page designer's hint. */
    public boolean homeVisited;

    public void setHomeVisited(boolean visited) {
        homeVisited = visited;
    }

    public void setUserAgentChanged(boolean changed) {
        setModified(changed);
    }

    public void setUiChanged(boolean changed) {
        flag(SETTINGS, changed);
    }

    public void setCategoriesChanged(boolean changed) {
        setModesChanged(changed);
    }

    public void setBookmarksChanged(boolean changed) {
        setBookmarkChanged(changed);
    }
}
