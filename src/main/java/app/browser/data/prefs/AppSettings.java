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

    /** Theme mode 1 is night, 2 follows the system. */
    public boolean isNightMode() {
        int mode = prefs.getInt("theme_mode", 0);
        return mode == 1 || (mode == 2 && (BrowserApp.getInstance().getResources().getConfiguration().uiMode
                & android.content.res.Configuration.UI_MODE_NIGHT_MASK) == android.content.res.Configuration.UI_MODE_NIGHT_YES);
    }

    public boolean isSystemNightMode() {
        return prefs.getInt("theme_mode", 0) == 2;
    }

    public boolean isAdBlockEnabled() {
        return prefs.getBoolean("adblock_enabled", true);
    }

    public boolean isHttpsOnly() {
        return prefs.getBoolean("https_only", false);
    }

    public PrivacyPolicy getPrivacyPolicy() {
        return new PrivacyPolicy(prefs.getBoolean("strict_privacy", false));
    }

    /** The privacy level of the page settings. */
    public static class PrivacyPolicy {
        private final boolean strict;

        PrivacyPolicy(boolean strict) {
            this.strict = strict;
        }

        public boolean isStrict() {
            return strict;
        }
    }

    public float getSpeechRate() {
        return prefs.getFloat("speech_rate", 1f);
    }

    public void setSpeechRate(float rate) {
        prefs.edit().putFloat("speech_rate", rate).apply();
    }

    public app.main.data.prefs.PrefsEditor getAdblockPrefs() {
        return new app.main.data.prefs.PrefsEditor(prefs.getBoolean("adblock_enabled", true), prefs.getBoolean("isg_enabled", false));
    }

    public void setAdblockPrefs(app.main.data.prefs.PrefsEditor editor) {
        prefs.edit().putBoolean("adblock_enabled", editor.isEnabled()).putBoolean("isg_enabled", editor.isIsgEnabled()).apply();
    }

    public app.main.data.prefs.IsgPreference getIsgPreference() {
        return new app.main.data.prefs.IsgPreference(prefs.getBoolean("isg_enabled", false));
    }

    public void setIsgPreference(app.main.data.prefs.IsgPreference preference) {
        prefs.edit().putBoolean("isg_enabled", preference.isEnabled()).apply();
    }

    public boolean isWhitelistEnabled() {
        return prefs.getBoolean("adblock_whitelist", true);
    }

    public void setWhitelistEnabled(boolean enabled) {
        prefs.edit().putBoolean("adblock_whitelist", enabled).apply();
    }

    public int getRuleCount() {
        return lib.base.adblock.AdblockManager.getInstance(BrowserApp.getInstance()).getRuleCount();
    }

    /** When the filter lists were last updated, 0 for never. */
    public long getLastUpdateTime() {
        return prefs.getLong("filter_subscriptions_updated", 0);
    }

    public long getUpdateInterval(String key) {
        return prefs.getLong(key + "_interval", 0);
    }

    public void setUpdateInterval(String key, long interval) {
        prefs.edit().putLong(key + "_interval", interval).apply();
    }

    public void setLastUpdated(String key, long time) {
        prefs.edit().putLong(key + "_updated", time).apply();
    }
}
