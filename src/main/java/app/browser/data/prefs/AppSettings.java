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

    public float getSpeechRate() {
        return prefs.getFloat("speech_rate", 1f);
    }

    public void setSpeechRate(float rate) {
        prefs.edit().putFloat("speech_rate", rate).apply();
    }

    /** The address of the web translation service; empty when none is set. */
    public String getTranslatorUrl() {
        return prefs.getString("translator_url", "");
    }

    public void setTranslatorUrl(String url) {
        prefs.edit().putString("translator_url", url).apply();
    }
}
