package app.browser.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.browser.core.settings.SearchSettings;
import mark.via.BrowserApp;
import app.core.data.prefs.ToggleOption;
import app.url.util.TextUtils2;
import app.data.prefs.SettingsSnapshot;
import app.url.util.SearchEngines;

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
        return ua != null ? ua : android.webkit.WebSettings.getDefaultUserAgent(BrowserApp.getInstance());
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

    /** The ignored-certificate-errors screen (FilterListFragment) keeps these bits (1 untrusted, 2 date, 4 expired, 8 host mismatch, 16 not yet valid, 32 invalid) pages pass silently. */
    public int getAllowedSslErrors() {
        return getFilterFlags();
    }

    public app.core.data.prefs.Config getConfig() {
        return new app.core.data.prefs.Config(prefs);
    }


    /** The address of the web translation service; empty when none is set. */
    public String getTranslatorUrl() {
        return prefs.getString("translator_url", "");
    }


    public void setTranslatorUrl(String url) {
        prefs.edit().putString("translator_url", url).apply();
    }

    /** The per-site screens hand their PrefsEditor back under these names. */
    public void setPrefs(PrefsEditor editor) {
        editor.save();
    }

    public PrefsEditor edit() {
        return getPrefs();
    }

    public void save(PrefsEditor editor) {
        editor.save();
    }

    public void setTextZoom(int zoom) {
        prefs.edit().putInt("text_zoom", zoom).apply();
    }

    public int getDefaultTextSize() {
        return getTextZoom();
    }

    public int getZoomPercent() {
        return getTextZoom();
    }

    /** The chosen search engine: a built-in (negative) or user (positive) id; unset, the default. */
    public int getSearchEngineId() {
        return prefs.getInt("search_engine_id", SearchEngines.getDefaultEngineId());
    }

    public void setSearchEngineId(int id) {
        prefs.edit().putInt("search_engine_id", id).apply();
    }

    /** The URL template of the chosen user engine. */
    public String getEngineUrl() {
        return prefs.getString("engine_url", null);
    }

    public void setEngineUrl(String url) {
        prefs.edit().putString("engine_url", url).apply();
    }

    /** Where search suggestions come from: bit n for source n. */
    public int getProxyMode() {
        return prefs.getInt("search_sources", 63);
    }

    public void setProxyMode(int mask) {
        prefs.edit().putInt("search_sources", mask).apply();
    }

    public SettingsSnapshot getSnapshot() {
        return new SettingsSnapshot(prefs.getBoolean("engine_rules", false), prefs.getBoolean("reading_enabled", false));
    }

    public void saveSettings(SettingsSnapshot snapshot) {
        prefs.edit().putBoolean("engine_rules", snapshot.isRulesEnabled())
                .putBoolean("reading_enabled", snapshot.isEnabled()).apply();
    }

    /** The ids of the engines left out of the engine switcher, comma separated. */
    public String getBypassList() {
        return prefs.getString("engine_bypass", "");
    }

    public void setBypassList(String ids) {
        prefs.edit().putString("engine_bypass", ids).apply();
    }

    /** The user agent chosen in the global list (0: the WebView's own). */
    public int getUserAgentId() {
        return prefs.getInt("user_agent_id", 0);
    }

    public void setUserAgentId(int id) {
        prefs.edit().putInt("user_agent_id", id).apply();
    }

    /** The agent new pages send: a built-in's text by id, the user's own as stored; null for the WebView's. */
    public String getUserAgentValue() {
        int id = getUserAgentId();
        return TextUtils2.requiresValue(id) ? prefs.getString("user_agent", null)
                : TextUtils2.getBuiltInValue(BrowserApp.getInstance(), id);
    }

    public void setUserAgentValue(String value) {
        prefs.edit().putString("user_agent", value).apply();
    }

    /** The agent the desktop mode sends, by id as in the global list. */
    public int getSourceId() {
        return prefs.getInt("desktop_agent_id", -4);
    }

    public void setSourceId(int id) {
        prefs.edit().putInt("desktop_agent_id", id).apply();
    }

    public void setSourceValue(String value) {
        prefs.edit().putString("desktop_agent", value).apply();
    }

    /** Whether the chosen agent is also sent to sites with their own settings. */
    public ToggleOption getToggleOption() {
        return new ToggleOption(prefs.getBoolean("agent_everywhere", false));
    }

    public void setToggleOption(ToggleOption option) {
        prefs.edit().putBoolean("agent_everywhere", option.isEnabled()).apply();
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
