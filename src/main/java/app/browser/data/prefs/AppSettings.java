package app.browser.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.browser.core.settings.SearchSettings;
import mark.via.BrowserApp;

/**
 * The user's settings, kept in SharedPreferences.
 */
public class AppSettings {
    private static AppSettings instance;
    private final SharedPreferences prefs;

    private AppSettings(Context context) {
        prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static synchronized AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings(BrowserApp.getInstance());
        }
        return instance;
    }

    public SharedPreferences getPreferences() {
        return prefs;
    }

    public boolean isFullScreen() {
        return prefs.getBoolean("full_screen", false);
    }

    /** The window colour the user chose, or -1 for the theme's. */
    public int getWindowBackgroundColor() {
        return prefs.getInt("window_background_color", -1);
    }

    public SearchSettings getSearchSettings() {
        return SearchSettings.getInstance();
    }

    /** The switch settings of the feature and privacy screens; save changes with savePrefs. */
    public PrefsEditor getPrefs() {
        return new PrefsEditor(prefs);
    }

    public void savePrefs(PrefsEditor editor) {
        editor.save();
    }

    public PrefsEditor getPrefsEditor() {
        return getPrefs();
    }

    public void saveEditor(PrefsEditor editor) {
        editor.save();
    }

    public String getLabel() {
        return prefs.getString("label", "");
    }

    public void setLabel(boolean value) {
        prefs.edit().putString("label", String.valueOf(value)).apply();
    }

    /** 0 until the user has confirmed the filter warning. */
    public int getAccountState() {
        return prefs.getInt("account_state", 0);
    }

    /** The six filter categories, bit n for row n. */
    public int getFilterFlags() {
        return prefs.getInt("filter_flags", 0);
    }

    public void setFilterFlags(int flags) {
        prefs.edit().putInt("filter_flags", flags).apply();
    }

    /** The switch settings to change and hand back to save(). */
    public PrefsEditor edit() {
        return getPrefs();
    }

    public void save(PrefsEditor editor) {
        editor.save();
    }

    public long getLong(String key) {
        return prefs.getLong(key, 0);
    }

    public void setLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }
}
