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

    private static final app.webview2.WebViewHandler HANDLER = new app.webview2.ScriptHandler();

    /** The user-script side of the pages. */
    public static app.webview2.WebViewHandler webViewHandler() {
        return HANDLER;
    }

    public static Component getComponent(Context context) {
        return new Component();
    }

    /** Hands the screens that take their stores by injection what they need. */
    public static class Component {
        public void inject(FilterListFragment fragment) {
            FilterListInjector.setStore(fragment, AppSettings.getInstance());
        }

        public void injectSavedItems(SavedItemsFragment fragment) {
            SavedItemsFragmentInjector.injectStorage(fragment, ProxyAppStore.getInstance());
        }

        public void injectSettingsFragment(SettingsFragment fragment) {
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
    }

    public static Component from(Context context) {
        return getComponent(context);
    }

    /** The typed entries table (user search engines and user agents). */
    public static EventBus getEngineManager() {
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
    public static ViewModelProvider.Factory getViewModelFactory() {
        return ViewModelFactory.INSTANCE;
    }

    public static BookmarkRepository getBookmarkRepository() {
        return BookmarkRepository.getInstance();
    }

    public static ViewModelProvider.Factory viewModelFactory() {
        return getViewModelFactory();
    }

    public static AppSettings settings() {
        return AppSettings.getInstance();
    }
}
