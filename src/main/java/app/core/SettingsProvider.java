package app.core;

import android.content.Context;

import app.browser.data.prefs.AppSettings;
import app.settings.FilterListFragment;
import app.settings.FilterListInjector;

/**
 * Hands out the app's settings.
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
    public static Component from(Context context) {
        return new Component();
    }

    public static androidx.lifecycle.ViewModelProvider.Factory viewModelFactory() {
        return getViewModelFactory();
    }

    public static class Component {
        public Component appComponent() {
            return this;
        }

        public Component fragmentComponent() {
            return this;
        }

        public void inject(app.offline.ui.OfflineCacheFragment fragment) {
            fragment.cacheRepository = app.offline.ui.CacheRepository.getInstance(fragment.requireContext());
        }

        public void inject(FilterListFragment fragment) {
            FilterListInjector.setStore(fragment, AppSettings.getInstance());
        }
    }

    /** Makes the view models of the screens that ask for one by class. */
    public static androidx.lifecycle.ViewModelProvider.Factory getViewModelFactory() {
        return new androidx.lifecycle.ViewModelProvider.Factory() {
            @Override
            @SuppressWarnings("unchecked")
            public <T extends androidx.lifecycle.ViewModel> T create(Class<T> type) {
                if (type == app.browser.offline.OfflineViewModel.class) {
                    return (T) new app.browser.offline.OfflineViewModel();
                }
                if (type == app.script.list.SelectionViewModel.class) {
                    return (T) app.script.list.ScriptViewModelProvider.create(SettingsProvider::webViewHandler).get();
                }
                throw new IllegalArgumentException(type.getName());
            }
        };
    }
}
