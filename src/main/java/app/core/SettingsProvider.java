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
    public static class Component {
        public void inject(FilterListFragment fragment) {
            FilterListInjector.setStore(fragment, AppSettings.getInstance());
        }
    }
}
