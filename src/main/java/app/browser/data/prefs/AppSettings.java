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
    private final Context context;

    private AppSettings(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static synchronized AppSettings getInstance() {
        if (instance == null || instance.context != BrowserApp.getInstance()) {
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

    /** Bookmark order: 0 by position, 1 by position reversed, 2 by title. */
    public int getSortOrder() {
        return prefs.getInt("bookmark_sort_order", 0);
    }

    public void setSortOrder(int sortOrder) {
        prefs.edit().putInt("bookmark_sort_order", sortOrder).apply();
    }

    /** The home page; "about:home" is the generated start page. */
    public String getHomepage() {
        return prefs.getString("homepage", "about:home");
    }

    /** The page a URL that cannot be used falls back to: the home page. */
    public String getDefaultUrl() {
        return getHomepage();
    }
}
