package app.settings;

import app.main.data.bookmark.BookmarkRepository;
import app.browser.data.prefs.AppSettings;

/**
 * Setters that store dependencies into the fields of SettingsFragment3.
 */
public final class SettingsHostInjector {
    public static void setConfig(SettingsFragment3 injectedTarget, BookmarkRepository config) {
        injectedTarget.bookmarkStore = config;
    }

    public static void setPresenter(SettingsFragment3 injectedTarget, BookmarkRepository presenter) {
        injectedTarget.bookmarks = presenter;
    }

    public static void setStore(SettingsFragment3 injectedTarget, AppSettings store) {
        injectedTarget.settings = store;
    }
}
