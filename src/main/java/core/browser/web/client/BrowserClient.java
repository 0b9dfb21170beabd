/*
 * Defines the hooks a browser client plugin may override, each matching a WebView client or chrome
 * callback, with the tab's ActionWebView passed in. Every default returns the value that means not
 * handled (false, null or 0), so a subclass overrides only the hooks it needs and all the others
 * let the round go on to the next client.
 */
package core.browser.web.client;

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
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import app.webview.ActionWebView;

/**
 * A web client plugin: every hook does nothing by default. The tab manager's one
 * WebViewClient/WebChromeClient pair (app.webview.ClientDispatcher) hands each WebView callback to
 * its clients in order; a hook returning true (or a response, or a non-zero code) ends the round.
 */
public abstract class BrowserClient {

    public void onWebViewCreated(ActionWebView view) {
    }

    public boolean shouldBlockUrl(String url) {
        return false;
    }

    public boolean shouldOverrideUrlLoading(ActionWebView view, String url, boolean isRedirect) {
        return false;
    }

    /** Called before the tab loads a URL itself. */
    public void prepareLoad(ActionWebView view, String url) {
    }

    /** 0 no view, 1 handed to the host, 2 prepared and loaded in place, 3 cancelled. */
    public int handleUrlLoading(ActionWebView view, WebResourceRequest request, String url) {
        return 0;
    }

    /** Bit 1 of flags: the tab is now showing. */
    public void onFlagsChanged(ActionWebView view, int flags) {
    }

    public void onPageStarted(ActionWebView view, String url) {
    }

    public void onPageFinished(ActionWebView view, String url, Bitmap icon) {
    }

    public void onPageCommitVisible(ActionWebView view, String url) {
    }

    public void onProgressChanged(ActionWebView view, int progress) {
    }

    public void onReceivedTitle(ActionWebView view, String title) {
    }

    public void onReceivedIcon(ActionWebView view, Bitmap icon) {
    }

    public void onReceivedTouchIconUrl(ActionWebView view, String url, boolean precomposed) {
    }

    public boolean onReceivedError(ActionWebView view, int errorCode, String description, String failingUrl) {
        return false;
    }

    /**
     * A client that returns true takes over the handler and must call proceed or cancel on it.
     */
    public boolean onReceivedSslError(ActionWebView view, SslErrorHandler handler, SslError error) {
        return false;
    }

    /**
     * Returning true means this client answers the handler itself with proceed or cancel.
     */
    public boolean onReceivedHttpAuthRequest(ActionWebView view, HttpAuthHandler handler, String host, String realm) {
        return false;
    }

    /**
     * Returning true means this client sends one of the two messages itself.
     */
    public boolean onFormResubmission(ActionWebView view, Message dontResend, Message resend) {
        return false;
    }

    /**
     * A non-null response answers the request and ends the round; null passes it on to the next
     * client.
     */
    public WebResourceResponse shouldInterceptRequest(ActionWebView view, WebResourceRequest request, String url, String accept) {
        return null;
    }

    /**
     * For this and the other JavaScript dialog hooks, returning true means this client must
     * confirm or cancel the result itself.
     */
    public boolean onJsAlert(ActionWebView view, String url, String message, JsResult result) {
        return false;
    }

    public boolean onJsConfirm(ActionWebView view, String url, String message, JsResult result) {
        return false;
    }

    public boolean onJsBeforeUnload(ActionWebView view, String url, String message, JsResult result) {
        return false;
    }

    public boolean onJsPrompt(ActionWebView view, String url, String message, String defaultValue, JsPromptResult result) {
        return false;
    }

    /**
     * Returning true means this client takes the request and must send resultMsg once a new
     * WebView is set in its transport.
     */
    public boolean onCreateWindow(ActionWebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        return false;
    }

    public boolean onCloseWindow(ActionWebView view) {
        return false;
    }

    public View getVideoLoadingProgressView() {
        return null;
    }

    /**
     * A client that shows the view keeps callback and calls onCustomViewHidden when the view is
     * dismissed.
     */
    public boolean onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        return false;
    }

    public boolean onHideCustomView() {
        return false;
    }

    /**
     * Gets the single-Uri callback of the older file chooser; onShowFileChooser below gets the
     * Uri[] one.
     */
    public boolean openFileChooser(ValueCallback<Uri> callback, String accept, String capture) {
        return false;
    }

    /**
     * Returning true obliges this client to call onReceiveValue exactly once, with null when
     * nothing is picked.
     */
    public boolean onShowFileChooser(ActionWebView view, ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams params) {
        return false;
    }

    /**
     * Returning true means this client calls the callback's invoke with its decision.
     */
    public boolean onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        return false;
    }

    /**
     * Returning true means this client calls grant or deny on the request.
     */
    public boolean onPermissionRequest(PermissionRequest request) {
        return false;
    }

    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return false;
    }

    /**
     * The older form of the console hook, with message, line number and source given separately.
     */
    public boolean onLegacyConsoleMessage(String message, int lineNumber, String sourceID) {
        return false;
    }
}
