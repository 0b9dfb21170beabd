/*
 * Fans each WebViewClient and WebChromeClient callback out over a list of BrowserClient objects,
 * in the order add was called. Notifications reach every client, while decisions stop at the first
 * client that claims the event. When no client claims a decision, the dispatcher applies a
 * fallback such as cancelling, denying or answering with null. URL loading uses a numeric code
 * from each client and passes some URLs to a UrlHost. Clients must be added before attach, because
 * only the clients present at that moment see onWebViewCreated.
 */
package app.webview;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

import core.browser.web.client.BrowserClient;

/**
 * The one WebViewClient/WebChromeClient pair of every tab: hands each WebView callback to the web
 * clients in the order they were added.
 */
public class ClientDispatcher {
    /** Decides what the host does with a URL that a client handed to it (code 1). */
    public interface UrlHost {
        /**
         * Its return value becomes the result of shouldOverrideUrlLoading, so true stops the
         * WebView from loading the URL. The view may be null when the calling WebView is not an
         * ActionWebView.
         */
        boolean onUrlHandedToHost(ActionWebView view, String url);
    }

    /**
     * The order of this list is the priority: the first client that claims a decision wins, and
     * later clients are not asked.
     */
    public final List<BrowserClient> clients = new ArrayList<>();
    /**
     * One instance per dispatcher, set on every WebView that is passed to attach.
     */
    public final WebViewClient viewClient = new ViewClient();
    public final WebChromeClient chromeClient = new ChromeClient();
    public final UrlHost host;

    public ClientDispatcher(UrlHost host) {
        this.host = host;
    }

    public ClientDispatcher add(BrowserClient client) {
        clients.add(client);
        return this;
    }

    public void attach(ActionWebView view) {
        view.setWebViewClient(viewClient);
        view.setWebChromeClient(chromeClient);
        // Clients added after this call are never told about this WebView.
        for (BrowserClient c : clients) c.onWebViewCreated(view);
    }

    public void prepareLoad(ActionWebView view, String url) {
        for (BrowserClient c : clients) c.prepareLoad(view, url);
    }

    public boolean shouldBlockUrl(String url) {
        // Answers true as soon as any client blocks the URL; with an empty list the answer is
        // false.
        for (BrowserClient c : clients) if (c.shouldBlockUrl(url)) return true;
        return false;
    }

    public void onFlagsChanged(ActionWebView view, int flags) {
        for (BrowserClient c : clients) c.onFlagsChanged(view, flags);
    }

    private static ActionWebView cast(WebView view) {
        // Clients receive null instead of a ClassCastException when a plain WebView calls back.
        return view instanceof ActionWebView ? (ActionWebView) view : null;
    }

    /** 1 hands the URL to the host, 3 cancels; 2 (prepared) and 0 let the WebView load it. */
    public boolean handleUrl(WebView view, WebResourceRequest request, String url) {
        ActionWebView v = cast(view);
        // Navigations inside subframes return false at once, so the WebView loads them without
        // asking any client.
        if (request != null && !request.isForMainFrame()) return false;
        // A scheme the WebView cannot load, such as mailto:a@b, goes to the host before any client
        // sees it.
        if (!isWebUrl(url)) return host.onUrlHandedToHost(v, url);
        // For example, if the first client returns 0 and the second returns 3, the loop stops at
        // the second and the load is cancelled. A code of 0 lets the next client decide, and when
        // every client returns 0 the WebView loads the URL.
        for (BrowserClient c : clients) {
            int code = c.handleUrlLoading(v, request, url);
            if (code == 1) return host.onUrlHandedToHost(v, url);
            if (code == 3) return true;
            if (code == 2) return false;
        }
        return false;
    }

    /** URLs that a WebView loads itself; others (mailto:, intent:, market: ...) go to the system. */
    public static boolean isWebUrl(String url) {
        // A URL without a scheme, such as example.com/a, counts as web. The pattern must match the
        // whole scheme, ignoring case, so HTTPS passes and https2 does not.
        String scheme = Uri.parse(url).getScheme();
        return scheme == null || scheme.matches("(?i)https?|file|about|data|javascript|blob|content");
    }

    public class ViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrl(view, request, request.getUrl().toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The older overload has no request, so handleUrl skips the main-frame check and
            // treats the URL as top-level.
            return handleUrl(view, null, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            for (BrowserClient c : clients) c.onPageStarted(cast(view), url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The favicon is read from the view when the page finishes, and it may be null.
            for (BrowserClient c : clients) c.onPageFinished(cast(view), url, view.getFavicon());
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            for (BrowserClient c : clients) c.onPageCommitVisible(cast(view), url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Errors of subresources are ignored; for the main frame, the first client that
            // returns true keeps the later clients from seeing the error.
            if (!request.isForMainFrame()) return;
            for (BrowserClient c : clients)
                if (c.onReceivedError(cast(view), error.getErrorCode(), String.valueOf(error.getDescription()), request.getUrl().toString())) return;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            for (BrowserClient c : clients) if (c.onReceivedSslError(cast(view), handler, error)) return;
            // When no client takes the SSL error, the load is cancelled instead of proceeding.
            handler.cancel();
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            for (BrowserClient c : clients) if (c.onReceivedHttpAuthRequest(cast(view), handler, host, realm)) return;
            // Authentication requests that no client claims are cancelled, so the page gets no
            // credentials.
            handler.cancel();
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            for (BrowserClient c : clients) if (c.onFormResubmission(cast(view), dontResend, resend)) return;
            // When no client decides, the form is not sent again.
            dontResend.sendToTarget();
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            // The Accept value is null when the request has no headers or no header named Accept.
            String accept = request.getRequestHeaders() == null ? null : request.getRequestHeaders().get("Accept");
            for (BrowserClient c : clients) {
                // The first non-null response is served; when every client returns null, the
                // WebView fetches the resource normally.
                WebResourceResponse response = c.shouldInterceptRequest(cast(view), request, url, accept);
                if (response != null) return response;
            }
            return null;
        }
    }

    public class ChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int progress) {
            for (BrowserClient c : clients) c.onProgressChanged(cast(view), progress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            for (BrowserClient c : clients) c.onReceivedTitle(cast(view), title);
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            for (BrowserClient c : clients) c.onReceivedIcon(cast(view), icon);
        }

        @Override
        public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
            for (BrowserClient c : clients) c.onReceivedTouchIconUrl(cast(view), url, precomposed);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Returning false when no client claims a JavaScript dialog leaves the dialog to the
            // WebView's default handling.
            for (BrowserClient c : clients) if (c.onJsAlert(cast(view), url, message, result)) return true;
            return false;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            for (BrowserClient c : clients) if (c.onJsConfirm(cast(view), url, message, result)) return true;
            return false;
        }

        @Override
        public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
            for (BrowserClient c : clients) if (c.onJsBeforeUnload(cast(view), url, message, result)) return true;
            return false;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            for (BrowserClient c : clients) if (c.onJsPrompt(cast(view), url, message, defaultValue, result)) return true;
            return false;
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            for (BrowserClient c : clients) if (c.onCreateWindow(cast(view), isDialog, isUserGesture, resultMsg)) return true;
            return false;
        }

        @Override
        public void onCloseWindow(WebView window) {
            // Only the clients up to and including the first one that returns true hear about the
            // closed window.
            for (BrowserClient c : clients) if (c.onCloseWindow(cast(window))) return;
        }

        @Override
        public View getVideoLoadingProgressView() {
            for (BrowserClient c : clients) {
                View view = c.getVideoLoadingProgressView();
                if (view != null) return view;
            }
            return null;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            for (BrowserClient c : clients) if (c.onShowCustomView(view, callback)) return;
            // If no client shows the fullscreen view, the callback is told at once that it was
            // hidden.
            callback.onCustomViewHidden();
        }

        @Override
        public void onHideCustomView() {
            for (BrowserClient c : clients) if (c.onHideCustomView()) return;
        }

        /** The file chooser of old WebViews (hidden API before 21). */
        public void openFileChooser(ValueCallback<Uri> callback, String accept, String capture) {
            for (BrowserClient c : clients) if (c.openFileChooser(callback, accept, capture)) return;
            // Null answers the request with no file when no client opens a chooser.
            callback.onReceiveValue(null);
        }

        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
            for (BrowserClient c : clients) if (c.onShowFileChooser(cast(view), callback, params)) return true;
            return false;
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            for (BrowserClient c : clients) if (c.onGeolocationPermissionsShowPrompt(origin, callback)) return;
            // Location requests that no client claims are denied, and the denial is not retained.
            callback.invoke(origin, false, false);
        }

        @Override
        public void onPermissionRequest(PermissionRequest request) {
            for (BrowserClient c : clients) if (c.onPermissionRequest(request)) return;
            // Media or device requests that no client claims are denied.
            request.deny();
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage message) {
            // True means a client consumed the message; false leaves the console message to
            // default handling.
            for (BrowserClient c : clients) if (c.onConsoleMessage(message)) return true;
            return false;
        }

        @Override
        public void onConsoleMessage(String message, int lineNumber, String sourceID) {
            for (BrowserClient c : clients) if (c.onLegacyConsoleMessage(message, lineNumber, sourceID)) return;
        }
    }
}
