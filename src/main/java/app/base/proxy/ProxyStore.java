/*
 * Owns one ProxyState and turns it into a ProxyConfig for the androidx.webkit ProxyController,
 * which applies the override to all WebViews; stopProxy removes the override again. The settings
 * are read only when startProxy runs, so edits take effect on the next start.
 */
package app.base.proxy;

import android.content.Context;

import androidx.webkit.ProxyConfig;
import androidx.webkit.ProxyController;
import androidx.webkit.WebViewFeature;

import mark.via.BrowserApp;

/**
 * The WebView proxy: its settings, and the proxy override of androidx.webkit that applies them
 * to every WebView of the app.
 */
public class ProxyStore {
    private static ProxyStore instance;
    private final ProxyState state;
    private final Context context;

    private ProxyStore(Context context) {
        this.context = context;
        state = new ProxyState(context.getSharedPreferences("proxy", Context.MODE_PRIVATE));
    }

    public static synchronized ProxyStore getInstance() {
        // The store is rebuilt when the app instance has changed, so it never keeps an older
        // application context.
        if (instance == null || instance.context != BrowserApp.getInstance()) {
            instance = new ProxyStore(BrowserApp.getInstance());
        }
        return instance;
    }

    public ProxyState getState() {
        return state;
    }

    /** Whether this WebView can take a proxy override. */
    public boolean isSupported() {
        return WebViewFeature.isFeatureSupported(WebViewFeature.PROXY_OVERRIDE);
    }

    public boolean isReverseSupported() {
        return WebViewFeature.isFeatureSupported(WebViewFeature.PROXY_OVERRIDE_REVERSE_BYPASS);
    }

    /** Sends the pages through the proxy; the rules say which hosts bypass it (or, reversed, use it). */
    public void startProxy() {
        // Without support, or with an empty URL, it returns early and leaves any override already
        // in place as it is.
        if (!isSupported() || state.getProxyUrl().isEmpty()) {
            return;
        }
        ProxyConfig.Builder builder = new ProxyConfig.Builder().addProxyRule(state.getProxyUrl());
        for (String rule : state.getRules()) {
            builder.addBypassRule(rule);
        }
        // When reverse bypass is unsupported, the flag is dropped and the rules stay ordinary
        // bypass rules.
        if (state.isReversed() && isReverseSupported()) {
            builder.setReverseBypassEnabled(true);
        }
        // Runnable::run runs the completion listener on the thread that calls it, and that
        // listener does nothing.
        ProxyController.getInstance().setProxyOverride(builder.build(), Runnable::run, () -> { });
    }

    public void stopProxy() {
        if (isSupported()) {
            ProxyController.getInstance().clearProxyOverride(Runnable::run, () -> { });
        }
    }
}
