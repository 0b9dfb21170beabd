/*
 * Handles requests from a WebView. It decides which URLs to handle, wires in a JS callback and a
 * view, and exposes settings, a script store and per-site rules for where user scripts may run.
 */
package app.webview2;

import android.webkit.WebView;

import app.webview.bridge.JsCallback;
import app.core.webview.config.WebViewSettings;

/**
 * 处理WebView侧请求
 */
public interface WebViewHandler {
    /**
     * 判断是否处理该请求
     * @param webView 发出请求的WebView
     * @param url webview侧请求URL
     * @return true如果这个请求需要处理，否则不处理
     */
    boolean shouldHandle(WebView webView, String url, int navigation);

    void setCallback(JsCallback bridge);

    String getInterfaceName();

    void attachView(WebView webView);

    WebViewSettings getSettings();

    /** The store of the user scripts (what a settings backup carries along). */
    default WebViewSettings getStorage() {
        return getSettings();
    }

    /** Where user scripts may run: a site's own switch (per-site settings), else the default. */
    default SiteRules getSiteRules() {
        // The global default is read on each check. A site's own switch replaces it only when a
        // stored entry exists for the URL's host and port and its isFlag1 is set; otherwise the
        // default applies.
        return url -> {
            boolean byDefault = app.browser.data.prefs.AppSettings.getInstance().getPrefs().isSiteSwitchDefault();
            app.galvobex.GalvoBex conf = app.browser.data.galvobex.store.ProxyAppStore.getInstance()
                    .getGalvoBex(app.webutil.UrlUtils.getHostWithPort(url));
            return conf != null && conf.isFlag1() ? conf.getSiteSwitch(byDefault) : byDefault;
        };
    }

    interface SiteRules {
        boolean isAllowed(String url);
    }
}
