/*
 * Single access point for the user's settings in the "settings" SharedPreferences file. Plain
 * values have a getter with a default for the unset case and a setter that writes one key with
 * apply, so the new value is seen at once and reaches disk later. Grouped settings come back as
 * new value objects (PrefsEditor, SettingsSnapshot, design objects) that callers change and hand
 * back to a save method. Many methods are second names for others and share their key, so renaming
 * a key means changing every alias.
 */
package app.browser.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.browser.core.settings.SearchSettings;
import mark.via.BrowserApp;
import app.core.data.prefs.ToggleOption;
import app.url.util.TextUtils2;
import app.data.prefs.SettingsSnapshot;
import app.url.util.SearchEngines;
import app.core.prefs.ActionConfig;
import app.core.data.prefs.Config;
import app.main.data.prefs.SettingsState;

/**
 * The user's settings, kept in SharedPreferences.
 */
public class AppSettings {
    /**
     * Replaced when BrowserApp returns a different application instance; otherwise shared by all
     * callers.
     */
    private static AppSettings instance;
    private final SharedPreferences prefs;
    private final Context context;

    private AppSettings(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static synchronized AppSettings getInstance() {
        // Compared by identity, so the first call after the application object changes rebinds to
        // its preferences.
        if (instance == null || instance.context != BrowserApp.getInstance()) {
            instance = new AppSettings(BrowserApp.getInstance());
        }
        return instance;
    }

    public SharedPreferences getPreferences() {
        // Writes made straight to this object skip the setters but are seen by every getter, since
        // both use the same file.
        return prefs;
    }

    public boolean isFullScreen() {
        return prefs.getBoolean("full_screen", false);
    }

    /** The window colour the user chose, or -1 for the theme's. */
    public int getWindowBackgroundColor() {
        // As an ARGB int -1 is opaque white, so white reads the same as unset.
        return prefs.getInt("window_background_color", -1);
    }

    public SearchSettings getSearchSettings() {
        // The search singleton, which keeps its own preference file and database apart from this
        // object.
        return SearchSettings.getInstance();
    }

    /** The switch settings of the feature and privacy screens; save changes with savePrefs. */
    public PrefsEditor getPrefs() {
        // A new PrefsEditor over the same preferences on every call; savePrefs, saveEditor,
        // setPrefs and save all only call its save().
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
        // Stores the boolean as the text "true" or "false"; getLabel hands that text back, or
        // empty text when unset.
        prefs.edit().putString("label", String.valueOf(value)).apply();
    }

    /** 0 until the user has confirmed the filter warning. */
    public int getAccountState() {
        return prefs.getInt("account_state", 0);
    }

    /** The six filter categories, bit n for row n. */
    public int getFilterFlags() {
        // setFilterFlags replaces every bit at once, so changing one row means reading, masking
        // and writing the whole value.
        return prefs.getInt("filter_flags", 0);
    }

    public void setFilterFlags(int flags) {
        prefs.edit().putInt("filter_flags", flags).apply();
    }

    /** Theme mode 1 is night, 2 follows the system. */
    public boolean isNightMode() {
        int mode = prefs.getInt("theme_mode", 0);
        // Mode 2 asks the current configuration: night only when its uiMode night bits are
        // UI_MODE_NIGHT_YES; mode 0 and any other value mean day.
        return mode == 1 || (mode == 2 && (BrowserApp.getInstance().getResources().getConfiguration().uiMode
                & android.content.res.Configuration.UI_MODE_NIGHT_MASK) == android.content.res.Configuration.UI_MODE_NIGHT_YES);
    }

    public boolean isSystemNightMode() {
        // True for mode 2 alone, whatever the system shows at the moment.
        return prefs.getInt("theme_mode", 0) == 2;
    }

    public boolean isAdBlockEnabled() {
        return prefs.getBoolean("adblock_enabled", true);
    }

    public boolean isHttpsOnly() {
        return prefs.getBoolean("https_only", false);
    }

    public PrivacyPolicy getPrivacyPolicy() {
        // A snapshot: later changes to "strict_privacy" do not reach an object already handed out.
        return new PrivacyPolicy(prefs.getBoolean("strict_privacy", false));
    }

    /** The privacy level of the page settings. */
    public static class PrivacyPolicy {
        private final boolean strict;

        PrivacyPolicy(boolean strict) {
            this.strict = strict;
        }

        public boolean isStrict() {
            // Fixed at construction; the package-private constructor keeps creation inside this
            // package.
            return strict;
        }
    }

    public boolean isDarkTheme() {
        // Same as isNightMode; isDarkMode instead follows web darkening, a different key.
        return isNightMode();
    }

    public boolean isWebDarkening() {
        return prefs.getBoolean("web_darkening", false);
    }

    public boolean isBlackBackground() {
        return prefs.getBoolean("black_background", false);
    }

    public boolean isNightBackground() {
        // Unset reads as on, unlike the other background switches.
        return prefs.getBoolean("night_background", true);
    }

    public boolean isCustomAcceptLanguage() {
        return prefs.getBoolean("custom_accept_language", false);
    }

    /** The user agent chosen in the global list, else the WebView's own (desktop form in desktop mode). */
    public String getDefaultUserAgent() {
        String ua = getUserAgentValue();
        // null, meaning no chosen text, falls back to the WebView's default agent for this
        // application.
        ua = ua != null ? ua : android.webkit.WebSettings.getDefaultUserAgent(BrowserApp.getInstance());
        // Desktop mode rewrites whichever agent was picked, the user's own included.
        return isDesktopMode() ? app.url.util.TextUtils2.toDesktopUserAgent(ua) : ua;
    }

    /** The global user agent's id (getUserAgentId). */
    public int getUserAgentChoice() {
        return getUserAgentId();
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
        // A new DeviceInfo on every call; nothing is read from preferences.
        return new app.url.util.DeviceInfo();
    }

    public int getTextZoom() {
        // Percent, 100 when unset; getDefaultTextSize and getZoomPercent return this same value.
        return prefs.getInt("text_zoom", 100);
    }

    /** The token under which a tab remembers that it has the global page settings; it changes with any setting. */
    public String getDefaultSettingsTag() {
        // Map.hashCode sums the hashes of all entries, so changing any stored key, even an
        // unrelated one, gives a new tag.
        return "default" + prefs.getAll().hashCode();
    }

    /** The WebView provider's package, whose strings name the selection menu's items. */
    public String getResourcePackage() {
        android.content.pm.PackageInfo info = android.webkit.WebView.getCurrentWebViewPackage();
        // null when the platform reports no current WebView package.
        return info == null ? null : info.packageName;
    }

    /** The hosts that the user blocks when host blocking is on. */
    public java.util.Set<String> getBlockedHosts() {
        // The returned set belongs to SharedPreferences and must not be changed; copy it before
        // editing and store the copy.
        return prefs.getStringSet("blocked_hosts", java.util.Collections.emptySet());
    }

    public float getSpeechRate() {
        // Unset is 1.0, the same rate SpeechPlayer starts with.
        return prefs.getFloat("speech_rate", 1f);
    }

    public void setSpeechRate(float rate) {
        prefs.edit().putFloat("speech_rate", rate).apply();
    }

    /** The ignored-certificate-errors screen (FilterListFragment) keeps these bits (1 untrusted, 2 date, 4 expired, 8 host mismatch, 16 not yet valid, 32 invalid) pages pass silently. */
    public int getAllowedSslErrors() {
        // Reads the same "filter_flags" int as getFilterFlags, so this screen and the filter
        // screen share one stored value.
        return getFilterFlags();
    }

    public app.core.data.prefs.Config getConfig() {
        // A new Config over these preferences; saveConfig writes it back.
        return new app.core.data.prefs.Config(prefs);
    }


    /** The address of the web translation service; empty when none is set. */
    public String getTranslatorUrl() {
        // Unset reads as empty text, not null.
        return prefs.getString("translator_url", "");
    }


    public void setTranslatorUrl(String url) {
        prefs.edit().putString("translator_url", url).apply();
    }

    /** The per-site screens hand their PrefsEditor back under these names. */
    public void setPrefs(PrefsEditor editor) {
        editor.save();
    }

    /** The switch settings to change and hand back to save(). */
    public PrefsEditor edit() {
        return getPrefs();
    }

    public void save(PrefsEditor editor) {
        editor.save();
    }

    public long getLong(String key) {
        // Any key can be read this way, and a missing key gives 0; a key stored with another type
        // makes getLong throw ClassCastException.
        return prefs.getLong(key, 0);
    }

    public void setLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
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
        // The default is asked of SearchEngines on each call, so it follows that default until an
        // id is stored.
        return prefs.getInt("search_engine_id", SearchEngines.getDefaultEngineId());
    }

    public void setSearchEngineId(int id) {
        prefs.edit().putInt("search_engine_id", id).apply();
    }

    /** The URL template of the chosen user engine. */
    public String getEngineUrl() {
        // null when no template is stored.
        return prefs.getString("engine_url", null);
    }

    public void setEngineUrl(String url) {
        prefs.edit().putString("engine_url", url).apply();
    }

    /** Where search suggestions come from: bit n for source n. */
    public int getProxyMode() {
        // Unset is 63, binary 111111: sources 0 through 5 all on.
        return prefs.getInt("search_sources", 63);
    }

    public void setProxyMode(int mask) {
        prefs.edit().putInt("search_sources", mask).apply();
    }

    public SettingsSnapshot getSnapshot() {
        // Both flags default to off; saveSettings writes them back together in one edit.
        return new SettingsSnapshot(prefs.getBoolean("engine_rules", false), prefs.getBoolean("reading_enabled", false));
    }

    public void saveSettings(SettingsSnapshot snapshot) {
        prefs.edit().putBoolean("engine_rules", snapshot.isRulesEnabled())
                .putBoolean("reading_enabled", snapshot.isEnabled()).apply();
    }

    /** The ids of the engines left out of the engine switcher, comma separated. */
    public String getBypassList() {
        // Kept as written; nothing here parses or checks the ids.
        return prefs.getString("engine_bypass", "");
    }

    public void setBypassList(String ids) {
        prefs.edit().putString("engine_bypass", ids).apply();
    }

    /** The user agent chosen in the global list (0: the WebView's own). */
    public int getUserAgentId() {
        // Unset is 0; getUserAgentChoice and getUserAgent read this same key.
        return prefs.getInt("user_agent_id", 0);
    }

    public void setUserAgentId(int id) {
        prefs.edit().putInt("user_agent_id", id).apply();
    }

    /** The agent new pages send: a built-in's text by id, the user's own as stored; null for the WebView's. */
    public String getUserAgentValue() {
        int id = getUserAgentId();
        // TextUtils2 decides by id whether the agent is the user's text kept under "user_agent" or
        // a built-in looked up by its id.
        return TextUtils2.requiresValue(id) ? prefs.getString("user_agent", null)
                : TextUtils2.getBuiltInValue(BrowserApp.getInstance(), id);
    }

    public void setUserAgentValue(String value) {
        prefs.edit().putString("user_agent", value).apply();
    }

    /** The agent the desktop mode sends, by id as in the global list. */
    public int getSourceId() {
        // Unset reads as -4, a built-in id under the global list's sign rule.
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
        // A new ToggleOption each call; setToggleOption stores only its enabled flag.
        return new ToggleOption(prefs.getBoolean("agent_everywhere", false));
    }

    public void setToggleOption(ToggleOption option) {
        prefs.edit().putBoolean("agent_everywhere", option.isEnabled()).apply();
    }

    /** The page menu's switch of the per-page scripts entry, as the main menu's. */
    public PrefsEditor getSettings() {
        return getPrefs();
    }

    /** The page menu's rate setting, 0 to 10. */
    public int getRate() {
        // Unset reads as 5, the middle of the range.
        return prefs.getInt("page_rate", 5);
    }

    public void setRate(int rate) {
        prefs.edit().putInt("page_rate", rate).apply();
    }

    /** The page menu's zoom row sets the text zoom, in percent. */
    public void setZoom(int zoom) {
        // Writes the same "text_zoom" key as setTextZoom, so the menu and the settings screen stay
        // in step.
        prefs.edit().putInt("text_zoom", zoom).apply();
    }

    public int[] getZoomLevels() {
        // A new array each call, so callers may change it without touching later results.
        return new int[]{75, 100, 125, 150, 200};
    }

    /** The zoom row's label, with the current text zoom. */
    public String getNote() {
        // The string resource is formatted with the bare zoom number, such as 125.
        return BrowserApp.getInstance().getString(via.mod.R.string.page_menu_zoom, getTextZoom());
    }

    /** The rate row's label, with the current rate. */
    public String getTitleText() {
        return BrowserApp.getInstance().getString(via.mod.R.string.page_menu_rate, getRate());
    }

    public app.main.data.prefs.PrefsEditor getAdblockPrefs() {
        // Reads "isg_enabled" like getIsgPreference, so both objects start from the same flag and
        // whichever is saved last wins.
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
        // Asks the ad-block manager directly; no count is stored in preferences.
        return lib.base.adblock.AdblockManager.getInstance(BrowserApp.getInstance()).getRuleCount();
    }

    /** When the filter lists were last updated, 0 for never. */
    public long getLastUpdateTime() {
        // The same key that setLastUpdated("filter_subscriptions", time) writes.
        return prefs.getLong("filter_subscriptions_updated", 0);
    }

    public long getUpdateInterval(String key) {
        // Keys are built by suffix: key "x" reads "x_interval", and unset is 0.
        return prefs.getLong(key + "_interval", 0);
    }

    public void setUpdateInterval(String key, long interval) {
        prefs.edit().putLong(key + "_interval", interval).apply();
    }

    public void setLastUpdated(String key, long time) {
        prefs.edit().putLong(key + "_updated", time).apply();
    }

    /** The reading view's text size in px (the slider and the preset buttons set it). */
    public int getBufferSize() {
        // Unset is 17, which is also one of the preset sizes.
        return prefs.getInt("reading_text_size", 17);
    }

    public void setBufferSize(int size) {
        prefs.edit().putInt("reading_text_size", size).apply();
    }

    /** Whether the preset size buttons can be used: with the reading view on. */
    public boolean isProxyOn() {
        // Reads "reading_enabled" through a new snapshot.
        return getSnapshot().isEnabled();
    }

    /** The preset text sizes. */
    public int[] getToggleOptions() {
        // A new array each call; it includes the default 17.
        return new int[]{14, 17, 20, 24};
    }

    /** The reading view's own style sheet. */
    public String getHostText() {
        // Unset reads as empty text.
        return prefs.getString("reading_css", "");
    }

    public void setHost(String css) {
        prefs.edit().putString("reading_css", css).apply();
    }

    /** The gesture screen's switches. */
    public boolean isOption1() {
        return prefs.getBoolean("gesture_option1", false);
    }

    public void setOption1(boolean on) {
        prefs.edit().putBoolean("gesture_option1", on).apply();
    }

    public boolean isOption2() {
        return prefs.getBoolean("gesture_option2", false);
    }

    public void setOption2(boolean on) {
        prefs.edit().putBoolean("gesture_option2", on).apply();
    }

    public boolean isOption4() {
        return prefs.getBoolean("gesture_option4", false);
    }

    public void setOption4(boolean on) {
        prefs.edit().putBoolean("gesture_option4", on).apply();
    }

    /** The action of toolbar button n (0-4) or of the swipe right (5) and left (6). */
    public int getButtonAction(int n) {
        // n must be 0 to 6 or the default lookup throws ArrayIndexOutOfBoundsException, even when
        // a value is stored; button 2 unset gives 7.
        return prefs.getInt("button_action_" + n, BUTTON_DEFAULTS[n]);
    }

    public void setButtonAction(int n, int action) {
        prefs.edit().putInt("button_action_" + n, action).apply();
    }

    /**
     * One default per index of getButtonAction, in the order buttons 0-4, swipe right, swipe left;
     * as a static field it is set before any instance method runs.
     */
    private static final int[] BUTTON_DEFAULTS = {1, 2, 7, 4, 8, 14, 15}

;

    /**
     * getState0-6 and applyAction0-6 are fixed-index forms of getButtonAction and setButtonAction.
     */
    public int getState0() {
        return getButtonAction(0);
    }

    public void applyAction0(int action) {
        setButtonAction(0, action);
    }

    public int getState1() {
        return getButtonAction(1);
    }

    public void applyAction1(int action) {
        setButtonAction(1, action);
    }

    public int getState2() {
        return getButtonAction(2);
    }

    public void applyAction2(int action) {
        setButtonAction(2, action);
    }

    public int getState3() {
        return getButtonAction(3);
    }

    public void applyAction3(int action) {
        setButtonAction(3, action);
    }

    public int getState4() {
        return getButtonAction(4);
    }

    public void applyAction4(int action) {
        setButtonAction(4, action);
    }

    public int getState5() {
        return getButtonAction(5);
    }

    public void applyAction5(int action) {
        setButtonAction(5, action);
    }

    public int getState6() {
        return getButtonAction(6);
    }

    public void applyAction6(int action) {
        setButtonAction(6, action);
    }

    public ActionConfig getActionConfig() {
        // Unset is off; saveActionConfig stores only isItem().
        return new ActionConfig(prefs.getBoolean("action_config", false));
    }

    public void saveActionConfig(ActionConfig config) {
        prefs.edit().putBoolean("action_config", config.isItem()).apply();
    }

    /** The main menu's item ids in their order. */
    public int[] getMenuItems() {
        // Unset gives the default order, but a stored empty string gives no items, not the
        // default.
        String stored = prefs.getString("menu_items", DEFAULT_MENU_ITEMS);
        // Without this, split would return one empty piece and parseInt would throw.
        if (stored.isEmpty()) {
            return new int[0];
        }
        String[] ids = stored.split(",");
        int[] items = new int[ids.length];
        for (int i = 0; i < ids.length; i++) {
            // Spaces around ids are allowed, so "7, 2" gives {7, 2}; a piece that is not a number
            // throws NumberFormatException.
            items[i] = Integer.parseInt(ids[i].trim());
        }
        return items;
    }

    public void setMenuItems(int[] items) {
        StringBuilder sb = new StringBuilder();
        for (int id : items) {
            // A comma goes only before ids after the first: {7, 2} becomes "7,2", and an empty
            // array stores "", which getMenuItems reads as no items.
            sb.append(sb.length() == 0 ? "" : ",").append(id);
        }
        prefs.edit().putString("menu_items", sb.toString()).apply();
    }

    /**
     * 36 ids, 1 to 38 without 21 and 22.
     */
    private static final String DEFAULT_MENU_ITEMS =
            "7,2,3,4,13,6,25,11,10,9,24,1,16,19,28,17,5,8,38,29,30,34,18,31,23,12,14,15,20,26,27,32,33,36,37,35";

    /** Desktop mode is the global user agent without its mobile form. */
    public boolean isDesktopMode() {
        // Reads through a fresh PrefsEditor on each call.
        return !getPrefs().isMobileUserAgent();
    }

    public void setDesktopMode(boolean desktop) {
        // Stored inverted, under the mobile key.
        prefs.edit().putBoolean("mobile_user_agent", !desktop).apply();
    }

    public boolean isImageEnabled() {
        // Read through PrefsEditor but written straight to "load_images" by setImageEnabled.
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

    /** The main menu's screen orientation as BrowserMenuDialog reads it: 0 unset, else entry n - 1 of its list. */
    public int getPageColor() {
        // Unset is 0; getOrientation reads this same key.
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

    public boolean isLoggedIn() {
        return prefs.getBoolean("account_logged_in", false);
    }

    public void setLoggedIn(boolean loggedIn) {
        prefs.edit().putBoolean("account_logged_in", loggedIn).apply();
    }

    public String getUserName() {
        return prefs.getString("account_name", "");
    }

    public void setUserName(String name) {
        prefs.edit().putString("account_name", name).apply();
    }

    /** The password as the server knows it (encoded). */
    public String getPassword() {
        // Kept as given; nothing here encodes or checks it.
        return prefs.getString("account_password", "");
    }

    public void setPassword(String password) {
        prefs.edit().putString("account_password", password).apply();
    }

    /** The entry of the server list (R.array.b) the account uses. */
    public int getServerIndex() {
        // Unset is 0; getEndpoints treats every index but 1 alike.
        return prefs.getInt("server_index", 0);
    }

    public void setServerIndex(int index) {
        prefs.edit().putInt("server_index", index).apply();
    }

    /** The address of a sync server of the user's own; when set, it is used instead of the list's. */
    public void setSyncServer(String url) {
        prefs.edit().putString("sync_server", url).apply();
    }

    public app.browser.core.endpoints.ServiceEndpoints getEndpoints() {
        // A non-empty own server wins over the index; after that, index 1 picks GlobalEndpoints
        // and any other index ProdEndpoints.
        String server = prefs.getString("sync_server", "");
        if (!server.isEmpty()) {
            return new app.browser.core.endpoints.ServerEndpoints(server);
        }
        return getServerIndex() == 1 ? new app.browser.core.endpoints.GlobalEndpoints() : new app.browser.core.endpoints.ProdEndpoints();
    }

    /** 0 shows the account page of the account screen, 1 the own-server page. */
    public int getLoginMode() {
        return prefs.getInt("login_mode", 0);
    }

    public void setLoginMode(int mode) {
        prefs.edit().putInt("login_mode", mode).apply();
    }

    /** The stored settings whose keys start with the prefix. */
    public java.util.Map<String, Object> getMap(String prefix) {
        // A new map of the matching entries; prefix "" copies every setting, and values keep their
        // stored types.
        java.util.Map<String, Object> map = new java.util.HashMap<>();
        for (java.util.Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            if (e.getKey().startsWith(prefix)) {
                map.put(e.getKey(), e.getValue());
            }
        }
        return map;
    }

    /** How dark the page overlay is: the alpha of black, 0 (none) to 154. */
    public int getSeekValue() {
        // 154 of 255 is about 60% black at most; 0 leaves the page undimmed.
        return prefs.getInt("dim_alpha", 0);
    }

    public void setSeekValue(int alpha) {
        prefs.edit().putInt("dim_alpha", alpha).apply();
    }

    /** Whether the hardware back key goes back in the page before closing the tab. */
    public boolean isKeyBackEnabled() {
        return prefs.getBoolean("key_back", true);
    }

    public void setKeyBackEnabled(boolean enabled) {
        prefs.edit().putBoolean("key_back", enabled).apply();
    }

    /** The hidden developer switches. */
    public SettingsState getState() {
        // All three default to off; setState writes them back together in one edit.
        return new SettingsState(prefs.getBoolean("developer_mode", false),
                prefs.getBoolean("dynamic_colors", false), prefs.getBoolean("edge_to_edge", false));
    }

    public void setState(SettingsState state) {
        prefs.edit().putBoolean("developer_mode", state.isDeveloperMode())
                .putBoolean("dynamic_colors", state.isSystemFeatureEnabled())
                .putBoolean("edge_to_edge", state.isCompatFeatureEnabled()).apply();
    }

    /** 0 day, 1 night, 2 as the system (see isNightMode). */
    public int getThemeMode() {
        return prefs.getInt("theme_mode", 0);
    }

    public void setThemeMode(int mode) {
        // Also the value behind getToolbarStyle, so writing here changes both.
        prefs.edit().putInt("theme_mode", mode).apply();
    }

    /** The text size step of the pages: 0 small, 1 normal, 2 large. */
    public int getTextScale() {
        // Unset is 1, the normal step.
        return prefs.getInt("text_scale", 1);
    }

    public void setTextScale(int scale) {
        prefs.edit().putInt("text_scale", scale).apply();
    }

    /** Which side the side bar opens on (R.array.k). */
    public int getSideBarOption() {
        return prefs.getInt("side_bar", 0);
    }

    public void setSideBarOption(int option) {
        prefs.edit().putInt("side_bar", option).apply();
    }

    public boolean isDetachTabEnabled() {
        return prefs.getBoolean("detach_tab", false);
    }

    public void setDetachTabEnabled(boolean enabled) {
        prefs.edit().putBoolean("detach_tab", enabled).apply();
    }

    public void saveConfig(Config config) {
        // Only delegates; applyEditor passes a SettingsEditor here, so SettingsEditor is a kind of
        // Config.
        config.save();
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
        // Unset reads as "about:home"; setHomePage and setStartPage write this same key.
        return prefs.getString("homepage", "about:home");
    }

    /** The page a URL that cannot be used falls back to: the home page. */
    public String getDefaultUrl() {
        return getHomepage();
    }

    /** The kinds of data cleared when the browser closes (bits as in R.array.c). */
    public int getClearMask() {
        // Unset is 0: nothing is cleared on exit.
        return prefs.getInt("clear_on_exit", 0);
    }

    public void setClearMask(int mask) {
        prefs.edit().putInt("clear_on_exit", mask).apply();
    }

    /** The kinds last chosen in the clear-data dialog. */
    public int getClearOptions() {
        // Unset is 1 | 2 | 4, that is 7, the first three kinds.
        return prefs.getInt("clear_options", 1 | 2 | 4);
    }

    public void setClearOptions(int options) {
        prefs.edit().putInt("clear_options", options).apply();
    }

    public long getLastClearTime() {
        // Unset reads as the current time, so the time since the last clear starts near zero until
        // resetClearTime stores one.
        return prefs.getLong("last_clear_time", System.currentTimeMillis());
    }

    public void resetClearTime() {
        prefs.edit().putLong("last_clear_time", System.currentTimeMillis()).apply();
    }

    /** The tab list style, an entry of R.array.g. */
    public int getChoiceOption() {
        return prefs.getInt("tab_list_style", 0);
    }

    public void setChoiceOption(int option) {
        prefs.edit().putInt("tab_list_style", option).apply();
    }

    public app.ui.settings.style.BookmarkStyle getBookmarkStyle() {
        // Each design is one packed int: the getter wraps the stored int, or its default, in a new
        // object, and the setter stores getData().
        return new app.ui.settings.style.BookmarkStyle(prefs.getInt("favorite_design", 0x19002e));
    }

    public void setFavoriteDesign(app.ui.settings.style.BookmarkStyle design) {
        prefs.edit().putInt("favorite_design", design.getData()).apply();
    }

    public app.core.home.design.LogoSettings getLogoSettings() {
        return new app.core.home.design.LogoSettings(prefs.getInt("logo_design", 0xb8ca400));
    }

    public void setLogoDesign(app.core.home.design.LogoSettings design) {
        prefs.edit().putInt("logo_design", design.getData()).apply();
    }

    public app.core.home.design.PreferenceStore getPreferenceStore() {
        return new app.core.home.design.PreferenceStore(prefs.getInt("search_bar_design", 0x260064));
    }

    public void setSearchBarDesign(app.core.home.design.PreferenceStore design) {
        prefs.edit().putInt("search_bar_design", design.getData()).apply();
    }

    public app.core.home.design.CustomDesignInfo getCustomDesign() {
        return new app.core.home.design.CustomDesignInfo(prefs.getInt("custom_design", 0));
    }

    public void setCustomDesign(app.core.home.design.CustomDesignInfo design) {
        prefs.edit().putInt("custom_design", design.getData()).apply();
    }

    public app.core.home.design.BackgroundDesignInfo getBackgroundDesign() {
        return new app.core.home.design.BackgroundDesignInfo(prefs.getInt("background_design", 0));
    }

    public void setBackgroundDesign(app.core.home.design.BackgroundDesignInfo design) {
        prefs.edit().putInt("background_design", design.getData()).apply();
    }

    /** The home page logo: empty for the bundled one, else the user's HTML. */
    public String getLogoUrl() {
        // setLogoImage and setLogoContent write this key, and getLogoContent reads it.
        return prefs.getString("logo_content", "");
    }

    public void setLogoImage(String path) {
        // Stores the given text as the logo content; the logo type is kept apart by setLogoType.
        prefs.edit().putString("logo_content", path).apply();
    }

    public void setLogoType(int type) {
        prefs.edit().putInt("logo_type", type).apply();
    }

    /** 0 default, 1 image, 2 text, 3 markup, 4 empty (R.array.f). */
    public int getLogoType() {
        return prefs.getInt("logo_type", 0);
    }

    public String getLogoContent() {
        return getLogoUrl();
    }

    public void setLogoContent(String content) {
        setLogoImage(content);
    }

    /** White (-1) is the unset colour: the theme's. */
    public int getHomeBackgroundColor() {
        // getBackgroundColor and setBackgroundColor are second names for this key.
        return prefs.getInt("home_background_color", -1);
    }

    public int getBackgroundColor() {
        return getHomeBackgroundColor();
    }

    public void setBackgroundColor(int color) {
        setHomeBackgroundColor(color);
    }

    public String getBackgroundImage() {
        return getBackgroundUrl();
    }

    public String getBackgroundImagePath() {
        return getBackgroundUrl();
    }

    /** A background image is dimmed at night. */
    public boolean isBackgroundDimmed() {
        // Follows the app's night mode, not a stored switch.
        return isNightMode();
    }

    public String getHomePage() {
        return getHomepage();
    }

    public void setHomePage(String url) {
        prefs.edit().putString("homepage", url).apply();
    }

    /** The user's text for the home page: its style sheet additions. */
    public String getCustomText() {
        // Reads "custom_css" through getCustomCss, so it is null when unset.
        return getCustomCss();
    }

    public void setCustomText(String text) {
        // Writes the key that getCustomCss reads.
        prefs.edit().putString("custom_css", text).apply();
    }

    public void setSearchBarImage(String path) {
        prefs.edit().putString("search_bar_image", path).apply();
    }

    public void setHomeBackgroundColor(int color) {
        prefs.edit().putInt("home_background_color", color).apply();
    }

    public String getBackgroundUrl() {
        // Unset reads as empty text; getBackgroundImage and getBackgroundImagePath return this.
        return prefs.getString("background_image", "");
    }

    public void setBackgroundImage(String path) {
        prefs.edit().putString("background_image", path).apply();
    }

    public int getAccentColor() {
        return prefs.getInt("accent_color", 0xff2196f3);
    }

    public String getCustomCss() {
        // Unset gives null, unlike most string settings here.
        return prefs.getString("custom_css", null);
    }

    /** The general settings' quick user-agent choice: the global list's id as text, "" for the WebView's own. */
    public String getUserAgent() {
        int id = getUserAgentId();
        // Example: id 0 gives "" and id -3 gives "-3".
        return id == 0 ? "" : String.valueOf(id);
    }

    public void setUserAgent(String key) {
        // null or empty maps back to 0; any other text must parse as an int or
        // NumberFormatException is thrown.
        setUserAgentId(key == null || key.isEmpty() ? 0 : Integer.parseInt(key));
    }

    /** The changed-settings flags, kept for the next start. */
    public void setStateFlags(int flags) {
        prefs.edit().putInt("state_flags", flags).apply();
    }

    /** The start page as the general settings list it: 0 home, 1 blank, 2 bookmarks, 3 a URL. */
    public int getStartPageChoice() {
        // Example: "about:blank" gives 1, and any other address, such as a site URL, gives 3.
        int index = java.util.Arrays.asList("about:home", "about:blank", "about:bookmarks").indexOf(getHomepage());
        return index < 0 ? 3 : index;
    }

    public String getCustomStartPage() {
        // Returns the whole home page value, the about: pages included.
        return getHomepage();
    }

    public void setStartPage(String url) {
        prefs.edit().putString("homepage", url).apply();
    }

    /** 1 as the system, 2 sensor, 3 portrait, 4 landscape: the main menu's item 30 (R.string.nw, R.array.h) keeps it as its page colour. */
    public int getOrientation() {
        // Unset 0 reads as 1: max lifts anything below 1 to 1, so a stored 0 also means as the
        // system.
        return Math.max(1, getPageColor());
    }

    public void setOrientation(int orientation) {
        setPageColor(orientation);
    }

    /** The download folder the user chose (a path or a document tree), null for the default. */
    public String getDownloadPath() {
        // null when unset, so getDownloadDirLabel shows the default label.
        return prefs.getString("download_path", null);
    }

    public void setDownloadPath(String path) {
        prefs.edit().putString("download_path", path).apply();
    }

    public String getDownloadDirLabel(Context context) {
        String path = getDownloadPath();
        if (path == null) {
            // Unset shows the default folder's label from resources.
            return context.getString(via.mod.R.string.r);
        }
        // A document URI shows its last segment decoded, so ".../My%20Files" shows "My Files"; a
        // plain path is shown whole.
        return app.browser.common.util.FileUtils.isUri(path) ? android.net.Uri.decode(path.substring(path.lastIndexOf('/') + 1)) : path;
    }

    public String getThemeId() {
        return prefs.getString("theme_id", "");
    }

    public void setThemeId(String id) {
        prefs.edit().putString("theme_id", id).apply();
    }

    /** The package of the app that plays videos, "" for the built-in player. */
    public String getVideoPlayer() {
        return prefs.getString("video_player", "");
    }

    public void setVideoPlayer(String packageName) {
        prefs.edit().putString("video_player", packageName).apply();
    }

    public int getLayoutMode() {
        // getLayoutMode and setLayoutMode share "tab_list_style" with getChoiceOption.
        return getChoiceOption();
    }

    public void setLayoutMode(int mode) {
        setChoiceOption(mode);
    }

    public int getPageSize() {
        // getPageSize and setPageSize share the side bar key with getSideBarOption.
        return getSideBarOption();
    }

    public void setPageSize(int size) {
        setSideBarOption(size);
    }

    public int getTabStyle() {
        // getTabStyle and setTabStyle share "text_scale" with getTextScale.
        return getTextScale();
    }

    public void setTabStyle(int style) {
        setTextScale(style);
    }

    public int getToolbarStyle() {
        // getToolbarStyle and setToolbarStyle share "theme_mode", so they also switch night mode.
        return getThemeMode();
    }

    public void setToolbarStyle(int style) {
        setThemeMode(style);
    }

    public int getCategoryMask() {
        // getCategoryMask and setCategoryMask share "search_sources" with getProxyMode.
        return getProxyMode();
    }

    public void setCategoryMask(int mask) {
        setProxyMode(mask);
    }

    public void setSwitchOption(boolean on) {
        prefs.edit().putBoolean("switch_option", on).apply();
    }

    public SettingsEditor getEditor() {
        // A new SettingsEditor over these preferences; applyEditor writes it back through
        // saveConfig.
        return new SettingsEditor(prefs);
    }

    public void applyEditor(SettingsEditor editor) {
        saveConfig(editor);
    }
}
