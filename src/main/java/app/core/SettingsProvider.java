/*
 * A static hub that hands out shared singletons under several names, and builds Component, which
 * fills screens' injected fields through their injector classes. Only Component and DesktopSites
 * wrappers are created per call; the stores handed out are each class's own getInstance result, so
 * all callers share them. DesktopSites adds the rule that turns a host's per-site settings into a
 * desktop-page mark.
 */
package app.core;

import android.content.Context;

import app.browser.data.prefs.AppSettings;
import app.settings.FilterListFragment;
import app.settings.FilterListInjector;
import app.browser.data.galvobex.store.ProxyAppStore;
import app.core.data.db.EventBus;
import app.settings.SavedItemsFragment;
import app.settings.SavedItemsFragmentInjector;
import app.ui.CustomFilterFragment;
import app.ui.CustomFilterFragmentInjector;
import app.ui.SettingsFragment;
import app.ui.SettingsFragmentInjector;
import app.ui.SubscriptionsFragment;
import app.ui.SubscriptionsFragmentInjector;
import lib.base.adblock.AdblockManager;
import androidx.lifecycle.ViewModelProvider;
import app.main.data.bookmark.BookmarkRepository;

/**
 * Hands out the app's settings, and fills the screens' injected fields.
 */
public class SettingsProvider {
    /**
     * getInstance, getSettings, getAppSettings, get, settings and getPrefs all return the same
     * AppSettings instance.
     */
    public static AppSettings getInstance() {
        return AppSettings.getInstance();
    }

    public static AppSettings getSettings() {
        return AppSettings.getInstance();
    }

    public static AppSettings getAppSettings() {
        return AppSettings.getInstance();
    }

    public static AppSettings get() {
        return AppSettings.getInstance();
    }

    /**
     * One ScriptHandler, made when the class loads and shared by every caller of webViewHandler.
     */
    private static final app.webview2.WebViewHandler HANDLER = new app.webview2.ScriptHandler();

    /** The user-script side of the pages. */
    public static app.webview2.WebViewHandler webViewHandler() {
        return HANDLER;
    }

    public static Component get(Context context) {
        return getComponent(context);
    }

    /**
     * Each call gives a fresh Component; it keeps no fields, so separate instances behave alike.
     * get(Context) and from(Context) forward here.
     */
    public static Component getComponent(Context context) {
        return new Component();
    }

    /** Hands the screens that take their stores by injection what they need. */
    public static class Component {
        public void inject(FilterListFragment fragment) {
            FilterListInjector.setStore(fragment, AppSettings.getInstance());
        }

        public void inject(app.web.TabsFragment fragment) {
            app.web.PresenterBinder.setPresenter(fragment, app.data.tabs.TabRepository.getInstance());
        }

        /** The browsing page: its settings, and a presenter over the tabs' owner and the stores. */
        public void inject(app.web.Page page, app.web.TabHost host) {
            // The page gets both the shared settings and a presenter; the tab host and each store
            // are passed to the factory as suppliers rather than instances, and get() yields the
            // presenter.
            app.web.TabBinder.setConfig(page, AppSettings.getInstance());
            // The app.main.data.event.EventBus here is a different class from the imported
            // EventBus that getEngineManager returns, and the downloads store is taken from the
            // host's context.
            app.web.TabBinder.setPresenter(page, app.web.PresenterFactory.create(() -> host, AppSettings::getInstance,
                    app.main.data.event.EventBus::getInstance, ProxyAppStore::getInstance, lib.support.history.HistoryStore::getInstance,
                    app.browser.core.settings.SearchSettings::getInstance, () -> dev.kit.download.Downloads.getStore(host.getContext()),
                    android.webkit.CookieManager::getInstance, () -> AppSettings.getInstance().getPreferenceStore()).get());
        }

        public void inject(app.settings.ProxySettingsFragment fragment) {
            app.settings.ProxyFragmentBinder.setProxyStore(fragment, app.base.proxy.ProxyStore.getInstance());
        }

        public void injectSavedItems(SavedItemsFragment fragment) {
            SavedItemsFragmentInjector.injectStorage(fragment, ProxyAppStore.getInstance());
        }

        public void injectSettingsFragment(SettingsFragment fragment) {
            // The adblock manager is fetched with the application instance, not the fragment's
            // context; SettingsFragment and SubscriptionsFragment also get the shared AppSettings
            // as their router.
            SettingsFragmentInjector.injectPresenter(fragment, AdblockManager.getInstance(mark.via.BrowserApp.getInstance()));
            SettingsFragmentInjector.injectRouter(fragment, getInstance());
        }

        public void injectCustomFilterFragment(CustomFilterFragment fragment) {
            CustomFilterFragmentInjector.injectPresenter(fragment, AdblockManager.getInstance(mark.via.BrowserApp.getInstance()));
        }

        public void injectSubscriptionsFragment(SubscriptionsFragment fragment) {
            SubscriptionsFragmentInjector.injectPresenter(fragment, AdblockManager.getInstance(mark.via.BrowserApp.getInstance()));
            SubscriptionsFragmentInjector.injectRouter(fragment, getInstance());
        }

        public void inject(app.ui.protection.ProtectionFragment fragment) {
            app.ui.protection.ProtectionFragmentInjector.injectPasswordStore(fragment, AppSettings.getInstance());
            app.ui.protection.ProtectionFragmentInjector.injectDataStore(fragment, new app.ui.protection.data.SyncRepository(mark.via.BrowserApp.getInstance()));
        }

        public void injectSync(app.settings.SyncFragment fragment) {
            app.settings.AccountFragmentInjector.injectSession(fragment, SESSION);
            app.settings.AccountFragmentInjector.injectAccount(fragment, AppSettings.getInstance());
        }

        public void inject(app.settings.GeneralSettingsFragment fragment) {
            app.settings.SettingsHostInjector.setStore(fragment, AppSettings.getInstance());
            // The same BookmarkRepository instance is set as both the screen's config and its
            // presenter.
            app.settings.SettingsHostInjector.setConfig(fragment, app.main.data.bookmark.BookmarkRepository.getInstance());
            app.settings.SettingsHostInjector.setPresenter(fragment, app.main.data.bookmark.BookmarkRepository.getInstance());
        }

        /**
         * Both return this, so chained calls such as appComponent().fragmentComponent() reach the
         * same inject methods.
         */
        public Component appComponent() {
            return this;
        }

        public Component fragmentComponent() {
            return this;
        }

        public void inject(app.offline.ui.OfflineCacheFragment fragment) {
            // The field is set directly; requireContext throws unless the fragment is attached
            // when this runs.
            fragment.cacheRepository = app.offline.ui.CacheRepository.getInstance(fragment.requireContext());
        }
    }

    public static Component from(Context context) {
        return getComponent(context);
    }

    /** The typed entries table (user search engines and user agents). */
    public static EventBus getEngineManager() {
        // getEngineManager, getDatabase and getRepository all return the one EventBus instance.
        return EventBus.getInstance();
    }

    public static EventBus getDatabase() {
        return EventBus.getInstance();
    }

    public static EventBus getRepository() {
        return EventBus.getInstance();
    }

    public static ProxyAppStore getProxyAppStore() {
        return ProxyAppStore.getInstance();
    }

    public static androidx.lifecycle.ViewModelProvider.Factory getViewModelFactory() {
        // Both names return the same ViewModelFactory.INSTANCE.
        return ViewModelFactory.INSTANCE;
    }

    public static androidx.lifecycle.ViewModelProvider.Factory viewModelFactory() {
        return ViewModelFactory.INSTANCE;
    }

    /** The per-site settings, by host. */
    public static app.browser.data.galvobex.store.ProxyAppStore getSiteConfs() {
        // The same ProxyAppStore instance that getProxyAppStore returns, used here as the per-site
        // store keyed by host.
        return app.browser.data.galvobex.store.ProxyAppStore.getInstance();
    }

    public static DesktopSites getDesktopSites() {
        // A new wrapper on each call, but always over the shared store, so every wrapper sees the
        // same marks.
        return new DesktopSites(getSiteConfs());
    }

    /**
     * The sites that get the desktop page (the main menu's "desktop site" item): their per-site
     * settings are active and turn the mobile user agent off (flag 8, see BrowserViewClient).
     */
    public static class DesktopSites {
        private final app.browser.data.galvobex.store.ProxyAppStore store;

        DesktopSites(app.browser.data.galvobex.store.ProxyAppStore store) {
            this.store = store;
        }

        /** The site's settings when it gets the desktop page, else null. */
        public app.galvobex.GalvoBex find(String url) {
            // Lookup and saving both use getHostWithPort, so a mark set for one URL holds for
            // every URL with the same host and port.
            app.galvobex.GalvoBex conf = store.getGalvoBex(app.webutil.UrlUtils.getHostWithPort(url));
            // A match needs all four: settings exist, isFlag1 is true, isFlag8Set is true, and
            // getFlag8(true) returns false; in any other case the result is null.
            return conf != null && conf.isFlag1() && conf.isFlag8Set() && !conf.getFlag8(true) ? conf : null;
        }

        public void setListed(String url, boolean listed) {
            String host = app.webutil.UrlUtils.getHostWithPort(url);
            app.galvobex.GalvoBexEditor editor = store.edit(host);
            // Flag 1 is switched on in both branches, so unlisting leaves flag 1 on and only
            // clears flag 8.
            editor.setFlag1(true);
            if (listed) {
                editor.setFlag8(false);
            } else {
                editor.clearFlag8();
            }
            // The store does not change until save writes the editor back for that host.
            store.save(host, editor);
        }
    }

    /**
     * One session for the whole process, handed to every screen that injectSync fills.
     */
    private static final lib.core.Session SESSION = new lib.core.Session();

    /** The settings that sync carries. */
    public static AppSettings getPrefs() {
        return AppSettings.getInstance();
    }

    /** The bookmarks that sync carries. */
    public static app.main.data.bookmark.BookmarkRepository getSyncStore() {
        // getSyncStore and getBookmarkRepository return the same BookmarkRepository instance.
        return app.main.data.bookmark.BookmarkRepository.getInstance();
    }

    /** The server sync talks to. */
    public static app.browser.core.endpoints.ServiceEndpoints getSyncClient() {
        // Taken from the settings' getEndpoints on each call rather than kept here.
        return AppSettings.getInstance().getEndpoints();
    }
    public static BookmarkRepository getBookmarkRepository() {
        return BookmarkRepository.getInstance();
    }

    public static AppSettings settings() {
        return AppSettings.getInstance();
    }

    /** The home page entries. */
    public static app.ui.data.store.BookmarkStore getDataStore() {
        // getDataStore forwards to bookmarks, so both give the same BookmarkStore instance.
        return bookmarks();
    }

    public static app.ui.data.store.BookmarkStore bookmarks() {
        return app.ui.data.store.BookmarkStore.getInstance();
    }
}
