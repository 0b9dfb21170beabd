package app.files.settings;

import app.browser.data.prefs.AppSettings;

/** The download settings: the folder (a path or a content:// tree) new downloads go to. */
public class SettingsProvider {
    private static final SettingsProvider INSTANCE = new SettingsProvider();

    public static SettingsProvider getInstance() {
        return INSTANCE;
    }

    public String getDownloadPath() {
        return AppSettings.getInstance().getPreferences().getString("download_path", null);
    }

    public void setDownloadPath(String path) {
        AppSettings.getInstance().getPreferences().edit().putString("download_path", path).apply();
    }
}
