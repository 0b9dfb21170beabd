package app.webview2;

import android.webkit.WebView;

import app.core.webview.config.WebViewSettings;
import app.webview.bridge.JsCallback;

/**
 * The user-script side of the pages: it owns the script store (getSettings). It takes no page
 * requests of its own: scripts reach pages through the page clients, which ask the store.
 */
public class ScriptHandler implements WebViewHandler {
    public JsCallback callback;

    @Override
    public boolean shouldHandle(WebView webView, String url, int navigation) {
        return false;
    }

    @Override
    public void setCallback(JsCallback bridge) {
        callback = bridge;
    }

    @Override
    public String getInterfaceName() {
        return "via";
    }

    @Override
    public void attachView(WebView webView) {
    }

    @Override
    public WebViewSettings getSettings() {
        return WebViewSettings.getInstance();
    }
}
