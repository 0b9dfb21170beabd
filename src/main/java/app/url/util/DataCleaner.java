/*
 * Each method clears one kind of data independently of the others, through the WebView singletons,
 * the history store or file deletion, so a caller runs only the ones it needs.
 */
package app.url.util;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.WebStorage;
import android.webkit.WebViewDatabase;

import java.io.File;

/**
 * Clears the kinds of browsing data the clear-data dialog offers.
 */
public class DataCleaner {

    /** The app's cache folder (the WebView's HTTP cache lives there). */
    public static void clearCache(Context context) {
        // Only the folder's contents go; the folder itself stays.
        deleteChildren(context.getCacheDir());
    }

    /** The web content's databases and local storage. */
    public static void clearDatabases(Context context) {
        WebStorage.getInstance().deleteAllData();
    }

    public static void clearCookies(Context context) {
        // With a null callback the result is not reported; flush then writes the cleared cookie
        // state to storage.
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
    }

    /** The browsing history: every record of the history store (which keeps its database open). */
    public static void clearHistory(Context context) {
        // Deleting since time 0 covers every record.
        lib.support.history.HistoryStore.getInstance().deleteSince(0);
    }

    public static void clearFormData() {
        WebViewDatabase.getInstance(mark.via.BrowserApp.getInstance()).clearFormData();
    }

    /** Saved HTTP authentication names and passwords. */
    public static void clearPasswords(Context context) {
        WebViewDatabase.getInstance(context).clearHttpAuthUsernamePassword();
    }

    /** Files pages stored through the app (its files folder's downloads from pages). */
    public static void clearFiles(Context context) {
        deleteChildren(new File(context.getFilesDir(), "webview"));
    }

    private static void deleteChildren(File dir) {
        // A missing folder, or a plain file, lists as null and ends the recursion there.
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Children are emptied first because a directory deletes only once it is empty; failed
            // deletions are ignored.
            deleteChildren(child);
            child.delete();
        }
    }
}
