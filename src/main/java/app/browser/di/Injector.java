/*
 * Hands out the stores the general settings work on. The static getters return the shared
 * instances for history, home-page shortcuts, closed tabs and saved pages. getSessionManager
 * returns one Injector whose getStore makes a fresh WebViewSettings on every call.
 */
package app.browser.di;

import android.content.Context;

import app.core.SettingsProvider;
import app.data.tabs.TabRepository;
import app.offline.ui.CacheRepository;
import app.task.CleanupTask;
import app.ui.data.store.BookmarkStore;
import app.webview2.settings.WebViewSettings;
import lib.support.history.HistoryStore;
import mark.via.BrowserApp;

/**
 * The stores the general settings hand to backups and the clear-data dialog; injection goes
 * through {@link SettingsProvider}.
 */
public class Injector {
    /**
     * Created with the class, so getSessionManager always returns this same object.
     */
    private static final Injector SESSION_MANAGER = new Injector();

    public static SettingsProvider.Component from(Context context) {
        return SettingsProvider.from(context);
    }

    /** The history. */
    public static HistoryStore getRecordStore() {
        return HistoryStore.getInstance();
    }

    /** The home page shortcuts. */
    public static BookmarkStore getEntryStore() {
        return BookmarkStore.getInstance();
    }

    /** The closed tabs. */
    public static TabRepository getRuleStore() {
        return TabRepository.getInstance();
    }

    /** Deletes the saved pages. */
    public static CleanupTask getCacheStore() {
        // Takes the application object as its context, so callers need no context of their own.
        return CacheRepository.getInstance(BrowserApp.getInstance());
    }

    public static Injector getSessionManager() {
        return SESSION_MANAGER;
    }

    /** The pages' stored site data. */
    public WebViewSettings getStore() {
        // A new object on every call; nothing is kept between calls.
        return new WebViewSettings();
    }
}
