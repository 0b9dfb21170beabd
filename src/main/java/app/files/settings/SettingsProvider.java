/*
 * Reads and writes the download folder in the app's preferences under "download_path", through one
 * eagerly created instance.
 */
package app.files.settings;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import app.browser.data.prefs.AppSettings;
import mark.via.BrowserApp;

/** The download settings: the folder (a path or a content:// tree) new downloads go to. */
public class SettingsProvider {
    private static final SettingsProvider INSTANCE = new SettingsProvider();

    public static SettingsProvider getInstance() {
        return INSTANCE;
    }

    /** The chosen folder, else the app's own Download folder. */
    public String getDownloadPath() {
        String path = AppSettings.getInstance().getPreferences().getString("download_path", null);
        if (path != null) {
            return path;
        }
        // With no stored choice the app-specific external Download folder is used;
        // getExternalFilesDir returns null when shared storage is unavailable, so files/Download
        // in internal storage stands in.
        Context context = BrowserApp.getInstance();
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        return (dir != null ? dir : new File(context.getFilesDir(), "Download")).getAbsolutePath();
    }

    public void setDownloadPath(String path) {
        // apply saves in the background without blocking the caller.
        AppSettings.getInstance().getPreferences().edit().putString("download_path", path).apply();
    }
}
