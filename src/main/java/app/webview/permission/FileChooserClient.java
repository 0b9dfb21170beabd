/*
 * Passes file-chooser requests from pages to FileChooserCallbacks. The legacy single-Uri form
 * arrives through openFileChooser, and the Uri-array form through onShowFileChooser.
 */
package app.webview.permission;

import android.net.Uri;
import android.os.Build;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import core.browser.web.client.BrowserClient;
import app.webview.ActionWebView;

public class FileChooserClient extends BrowserClient {
    public final FileChooserCallbacks callbacks;

    public FileChooserClient(FileChooserCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Prompt for file
     *
     * @param callback notifies WebView of file selection
     */
    @Override
    public boolean openFileChooser(ValueCallback<Uri> callback,
                                   String accept, String capture) {
        // accept and capture are not passed on; only the callback reaches openLegacyFileChooser.
        callbacks.openLegacyFileChooser(callback);
        return true;
    }

    @Override
    public boolean onShowFileChooser(ActionWebView view,
            ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams params) {
        // Below API 21 it returns false without calling back. Otherwise it returns true whatever
        // openFileChooserParams reports.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }

        callbacks.openFileChooserParams(callback, params);
        return true;
    }

    public interface FileChooserCallbacks {
        void openLegacyFileChooser(ValueCallback<Uri> callback);

        boolean openFileChooserParams(ValueCallback<Uri[]> callback,
                                      WebChromeClient.FileChooserParams params);
    }
}
