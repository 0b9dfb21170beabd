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

    public boolean isDarkTheme() {
        return isNightMode();
    }

    public boolean isWebDarkening() {
        return prefs.getBoolean("web_darkening", false);
    }

    public boolean isBlackBackground() {
        return prefs.getBoolean("black_background", false);
    }

    public boolean isNightBackground() {
        return prefs.getBoolean("night_background", true);
    }

    public boolean isCustomAcceptLanguage() {
        return prefs.getBoolean("custom_accept_language", false);
    }

    /** The WebView's own user agent unless the user typed one. */
    public String getDefaultUserAgent() {
        String ua = prefs.getString("user_agent", null);
        ua = ua != null ? ua : android.webkit.WebSettings.getDefaultUserAgent(BrowserApp.getInstance());
        return isDesktopMode() ? app.url.util.TextUtils2.toDesktopUserAgent(ua) : ua;
    }

    /** 0 for the WebView's own user agent, else an id of UserAgentStore. */
    public int getUserAgentChoice() {
        return prefs.getInt("user_agent_choice", 0);
    }

    public String getUserAgentPrefix() {
        return prefs.getString("user_agent_prefix", "");
    }

    public String getUserAgentSuffix() {
        return prefs.getString("user_agent_suffix", "");
    }

    /** Bit 1 names the device model in the user agent. */
    public int getUserAgentFlags() {
        return prefs.getInt("user_agent_flags", 0);
    }

    public app.url.util.DeviceInfo getDeviceProfile() {
        return new app.url.util.DeviceInfo();
    }

    public int getTextZoom() {
        return prefs.getInt("text_zoom", 100);
    }

    /** The token under which a tab remembers that it has the global page settings. */
    public String getDefaultSettingsTag() {
        return "default";
    }

    /** The WebView provider's package, whose strings name the selection menu's items. */
    public String getResourcePackage() {
        android.content.pm.PackageInfo info = android.webkit.WebView.getCurrentWebViewPackage();
        return info == null ? null : info.packageName;
    }

    /** The hosts that the user blocks when host blocking is on. */
    public java.util.Set<String> getBlockedHosts() {
        return prefs.getStringSet("blocked_hosts", java.util.Collections.emptySet());
    }

    public float getSpeechRate() {
        return prefs.getFloat("speech_rate", 1f);
    }

    public void setSpeechRate(float rate) {
        prefs.edit().putFloat("speech_rate", rate).apply();
    }

    /** The main menu's item ids in their order. */
    public int[] getMenuItems() {
        String[] ids = prefs.getString("menu_items", DEFAULT_MENU_ITEMS).split(",");
        int[] items = new int[ids.length];
        for (int i = 0; i < ids.length; i++) {
            items[i] = Integer.parseInt(ids[i].trim());
        }
        return items;
    }

    public void setMenuItems(int[] items) {
        StringBuilder sb = new StringBuilder();
        for (int id : items) {
            sb.append(sb.length() == 0 ? "" : ",").append(id);
        }
        prefs.edit().putString("menu_items", sb.toString()).apply();
    }

    private static final String DEFAULT_MENU_ITEMS =
            "7,2,3,4,13,6,25,11,24,10,1,16,19,28,17,5,8,38,29,30,34,18,31,23,12,14,15,20,26,27,32,33,36,37,35";

    /** Desktop mode is the global user agent without its mobile form. */
    public boolean isDesktopMode() {
        return !getPrefs().isMobileUserAgent();
    }

    public void setDesktopMode(boolean desktop) {
        prefs.edit().putBoolean("mobile_user_agent", !desktop).apply();
    }

    public boolean isImageEnabled() {
        return getPrefs().isLoadImagesEnabled();
    }

    public void setImageEnabled(boolean enabled) {
        prefs.edit().putBoolean("load_images", enabled).apply();
    }

    /** 0 records history; 1 is the no-history mode. */
    public int getHistoryMode() {
        return prefs.getInt("history_mode", 0);
    }

    public void setHistoryMode(int mode) {
        prefs.edit().putInt("history_mode", mode).apply();
    }

    /** Page text size in percent. */
    public void setTextZoom(int zoom) {
        prefs.edit().putInt("text_zoom", zoom).apply();
    }

    /** 0 or 1 keeps the page's own colours; n > 1 is entry n - 1 of the page colour list. */
    public int getPageColor() {
        return prefs.getInt("page_color", 0);
    }

    public void setPageColor(int color) {
        prefs.edit().putInt("page_color", color).apply();
    }

    /** The main menu's dark mode: pages darkened (see isWebDarkening). */
    public boolean isDarkMode() {
        return isWebDarkening();
    }

    public void setDarkMode(boolean dark) {
        prefs.edit().putBoolean("web_darkening", dark).apply();
    }
}
