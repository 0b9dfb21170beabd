/*
 * Connects WebView fullscreen custom views to FullscreenCallbacks and supplies the view shown
 * while a video is loading.
 */
package app.webview.permission;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

import core.browser.web.client.BrowserClient;

import via.mod.R;

public class CustomViewClient extends BrowserClient {
    public final Context context;
    public final FullscreenCallbacks callbacks;

    public CustomViewClient(Context ctx, FullscreenCallbacks callbacks) {
        this.context = ctx;
        this.callbacks = callbacks;
    }

    /**
     * context must be an Activity for this cast. The layout is inflated against the activity's
     * content view without being attached, so it gets that parent's layout params.
     */
    @Override
    public View getVideoLoadingProgressView() {
        ViewGroup parent = ((Activity) context).findViewById(android.R.id.content);
        return LayoutInflater.from(context).inflate(R.layout.b,
                parent, false);
    }

    @Override
    public boolean onShowCustomView(View view,
                                    WebChromeClient.CustomViewCallback callback) {
        // Always passes 0 as flags and reports the request as handled; hiding is likewise
        // forwarded and reported handled.
        callbacks.showCustomView(view, 0, callback);

        return true;
    }

    @Override
    public boolean onHideCustomView() {
        callbacks.hideCustomView();
        return true;
    }

    public interface FullscreenCallbacks {
        void showCustomView(View view, int flags, WebChromeClient.CustomViewCallback callback);

        void hideCustomView();
    }
}
