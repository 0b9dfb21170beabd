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

    /** The per-site settings, by host. */
    public static app.browser.data.galvobex.store.ProxyAppStore getSiteConfs() {
        return app.browser.data.galvobex.store.ProxyAppStore.getInstance();
    }

    public static DesktopSites getDesktopSites() {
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
            app.galvobex.GalvoBex conf = store.getGalvoBex(app.webutil.UrlUtils.getHostWithPort(url));
            return conf != null && conf.isFlag1() && conf.isFlag8Set() && !conf.getFlag8(true) ? conf : null;
        }

        public void setListed(String url, boolean listed) {
            String host = app.webutil.UrlUtils.getHostWithPort(url);
            app.galvobex.GalvoBexEditor editor = store.edit(host);
            editor.setFlag1(true);
            if (listed) {
                editor.setFlag8(false);
            } else {
                editor.clearFlag8();
            }
            store.save(host, editor);
        }
    }
}
