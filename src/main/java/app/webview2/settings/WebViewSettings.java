/*
 * Clears the Web Storage data of every origin in one call, through the WebView's shared
 * WebStorage.
 */
package app.webview2.settings;

import android.webkit.WebStorage;

/**
 * The pages' stored site data (local storage, databases of the web content).
 */
public class WebViewSettings {

    /** Deletes every site's stored data. */
    public void reset() {
        WebStorage.getInstance().deleteAllData();
    }
}
