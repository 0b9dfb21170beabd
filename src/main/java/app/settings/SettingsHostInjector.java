/*
 * Assigns dependencies into GeneralSettingsFragment fields, one field per setter. setConfig and
 * setPresenter both take a BookmarkRepository but fill different fields, and setStore fills the
 * AppSettings field.
 */
package app.settings;

import app.main.data.bookmark.BookmarkRepository;
import app.browser.data.prefs.AppSettings;

/**
 * Setters that store dependencies into the fields of GeneralSettingsFragment.
 */
public final class SettingsHostInjector {
    public static void setConfig(GeneralSettingsFragment injectedTarget, BookmarkRepository config) {
        injectedTarget.bookmarkStore = config;
    }

    public static void setPresenter(GeneralSettingsFragment injectedTarget, BookmarkRepository presenter) {
        injectedTarget.bookmarks = presenter;
    }

    public static void setStore(GeneralSettingsFragment injectedTarget, AppSettings store) {
        injectedTarget.settings = store;
    }
}
