/*
 * Holds the collaborators of the browsing page in nine public final fields. The constructor sets
 * each field once and nothing reassigns it, so callers read the fields directly. The class has no
 * logic of its own, does not check for null and does not copy what it is given.
 */
package app.web;

import android.webkit.CookieManager;

import app.browser.core.settings.SearchSettings;
import app.browser.data.galvobex.store.ProxyAppStore;
import app.browser.data.prefs.AppSettings;
import app.core.home.design.PreferenceStore;
import app.main.data.event.EventBus;
import dev.kit.download.TaskStore;
import lib.support.history.HistoryStore;

/**
 * The browsing page's presenter: the tab owner it calls back and the stores it works with, as
 * PresenterFactory builds it.
 */
public class Presenter {
    public final TabHost host;
    public final AppSettings config;
    public final EventBus storage;
    public final ProxyAppStore network;
    public final HistoryStore history;
    public final SearchSettings search;
    public final TaskStore downloads;
    public final CookieManager cookies;
    public final PreferenceStore preferences;

    /**
     * Arguments are stored in the same order as the fields; a null argument leaves that field
     * null.
     */
    public Presenter(TabHost host, AppSettings config, EventBus storage, ProxyAppStore network, HistoryStore history, SearchSettings search, TaskStore downloads, CookieManager cookies, PreferenceStore preferences) {
        this.host = host;
        this.config = config;
        this.storage = storage;
        this.network = network;
        this.history = history;
        this.search = search;
        this.downloads = downloads;
        this.cookies = cookies;
        this.preferences = preferences;
    }
}
