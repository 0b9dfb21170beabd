/*
 * Holds the browser's switch and mode settings over SharedPreferences, with a buffer in front of
 * them. Setters only record a new value in changes. Getters look there first and then in the
 * stored preferences. save() writes the whole buffer through one editor and empties it. Many
 * getters are aliases that read the same key, some of them inverted, so one stored value backs
 * several names. A key holds either a Boolean or an Integer, and save() picks the editor call by
 * that type.
 */
package app.browser.data.prefs;

import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * A group of switch settings read and changed together: the setters collect changes, and
 * {@link AppSettings} saves them in one go.
 */
public class PrefsEditor {
    private final SharedPreferences prefs;
    /**
     * Pending edits by preference key, holding Boolean or Integer values. Until save() runs, they
     * win over the stored values, so getters see a setter's effect at once.
     */
    final Map<String, Object> changes = new HashMap<>();

    PrefsEditor(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * Example: with "option0" stored as false, setOption0(true) followed by isOption0() returns
     * true before any save. A key must always be given the same type, because the buffered value
     * is cast to Boolean here.
     */
    private boolean get(String key, boolean def) {
        Object v = changes.get(key);
        return v != null ? (Boolean) v : prefs.getBoolean(key, def);
    }

    private void set(String key, boolean value) {
        changes.put(key, value);
    }

    void save() {
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, Object> e : changes.entrySet()) {
            // Integers come from setMode and setItemFilterModeDefault. Any other value is written
            // as a Boolean, so only these two types may enter changes.
            if (e.getValue() instanceof Integer) {
                editor.putInt(e.getKey(), (Integer) e.getValue());
            } else {
                editor.putBoolean(e.getKey(), (Boolean) e.getValue());
            }
        }
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so getters after clear() already read the new values.
        editor.apply();
        // Without the clear, stale entries would keep overriding the stored values and be written
        // again on every save.
        changes.clear();
    }

    public boolean isOption0() { return get("option0", false); }
    public boolean isOption1() { return get("option1", false); }
    public boolean isOption2() { return get("option2", false); }
    public boolean isOption3() { return get("option3", false); }
    public boolean isOption4() { return get("option4", false); }
    public boolean isOption5() { return get("option5", false); }
    public boolean isOption6() { return get("option6", false); }
    public void setOption0(boolean v) { set("option0", v); }
    public void setOption1(boolean v) { set("option1", v); }
    public void setOption2(boolean v) { set("option2", v); }
    public void setOption3(boolean v) { set("option3", v); }
    public void setOption4(boolean v) { set("option4", v); }
    public void setOption5(boolean v) { set("option5", v); }
    public void setOption6(boolean v) { set("option6", v); }

    /** The privacy screen's "Send Do Not Track" switch. */
    public boolean isPrimaryEnabled() { return isScanningDisabled(); }
    /** The privacy screen's "Block third-party cookies" switch. */
    public boolean isSecondaryEnabled() { return !isThirdPartyCookiesEnabled(); }
    public boolean isDebuggingEnabled() { return get("debugging", false); }
    public boolean isSafeBrowsingEnabled() { return get("safe_browsing", true); }
    /**
     * Writes "do_not_track", which isPrimaryEnabled reads back through isScanningDisabled.
     */
    public void setPrimaryEnabled(boolean v) { set("do_not_track", v); }
    /**
     * Stored inverted: setSecondaryEnabled(true) buffers third_party_cookies=false, and
     * isSecondaryEnabled then returns !false, which is true.
     */
    public void setSecondaryEnabled(boolean v) { set("third_party_cookies", !v); }
    public void setDebuggingEnabled(boolean v) { set("debugging", v); }
    public void setSafeBrowsingEnabled(boolean v) { set("safe_browsing", v); }
    public void setLegacyEnabled(boolean v) { set("legacy", v); }
    public void setExperimentalEnabled(boolean v) { set("experimental", v); }
    public void setAdvancedEnabled(boolean v) { set("advanced", v); }

    /**
     * Buffered value first, then the stored int, and 1 when neither exists.
     */
    public int getMode() {
        Object v = changes.get("mode");
        return v != null ? (Integer) v : prefs.getInt("mode", 1);
    }

    public void setMode(int mode) {
        changes.put("mode", mode);
    }

    public boolean isHostBlockingEnabled() { return get("host_blocking", false); }
    public boolean isMultipleWindowsEnabled() { return get("multiple_windows", true); }
    public boolean isSavePasswordEnabled() { return get("save_password", true); }
    /**
     * The inverse of safe_browsing, whose default is true, so this stays false until that switch
     * is turned off.
     */
    public boolean isSafeBrowsingDisabled() { return !isSafeBrowsingEnabled(); }
    public boolean isScanningDisabled() { return get("do_not_track", false); }
    public boolean isPortsDisabled() { return get("save_data", false); }
    public boolean isEmbeddingDisabled() { return get("global_privacy_control", false); }
    public boolean isCookiesEnabled() { return get("cookies", true); }
    public boolean isThirdPartyCookiesEnabled() { return get("third_party_cookies", false); }
    public boolean isWebDebuggingEnabled() { return isDebuggingEnabled(); }
    public boolean isMobileUserAgent() { return get("mobile_user_agent", true); }
    public boolean isJavaScriptEnabled() { return get("javascript", true); }
    public boolean isLoadImagesEnabled() { return get("load_images", true); }

    /** The user-script manager's global switch. */
    public boolean isEnabled() { return get("scripts_enabled", true); }
    /**
     * Writes the same "scripts_enabled" key that isTranslateEnabled reads.
     */
    public void setEnabled(boolean v) { set("scripts_enabled", v); }

    /**
     * The int counterpart of get. The buffered value is cast to Integer, so keys read here must
     * only ever be given ints.
     */
    private int getInt(String key, int def) {
        Object v = changes.get(key);
        return v != null ? (Integer) v : prefs.getInt(key, def);
    }

    // The per-site options' global settings. Screens name one setting in several ways; each group
    // below is one setting. A "mode" is 1 allow, 2 block, 3 ask, and a global switch that is on
    // stands for mode 3 (ask), off for mode 2 (block).
    // JavaScript (site flag 8)
    public boolean isJsEnabled() { return get("javascript", true); }

    /**
     * Another name for the "javascript" key, which isJsEnabled and isJavaScriptEnabled also read.
     * A change made through setDomainRulesEnabled shows in all three.
     */
    public boolean isDomainRulesEnabled() { return isJsEnabled(); }

    public void setDomainRulesEnabled(boolean on) { set("javascript", on); }

    // Plugins (site flag 4), and "ask first"
    public boolean isPluginsEnabled() { return get("plugins", true); }

    public boolean isPluginsDefault() { return get("plugins_ask", false); }

    public boolean isCookiesRestricted() { return isPluginsDefault(); }

    /**
     * Whitelisting is stored as plugins turned off.
     */
    public boolean isWhitelisting() { return !isPluginsEnabled(); }

    public boolean isCustomized() { return isPluginsDefault(); }

    /**
     * Example: setPluginsMode(true, true) buffers plugins_ask=true and plugins=false, so
     * isCustomized() and isWhitelisting() then both return true.
     */
    public void setPluginsMode(boolean customized, boolean whitelisting) {
        set("plugins_ask", customized);
        set("plugins", !whitelisting);
    }

    // Autoplay (site flag 2)
    public boolean isAutoplayEnabled() { return get("autoplay", true); }

    public boolean isLocationEnabled() { return isAutoplayEnabled(); }

    public boolean isWebStoreEnabled() { return isCookiesEnabled(); }

    public void setCookiesEnabled(boolean on) { set("cookies", on); }

    // Notifications (site flag 32)
    public boolean isNotificationsEnabled() { return get("notifications", true); }

    // Block listed hosts on the site (site flag 131072)
    public boolean isPermissionsEnabled() { return get("host_blocking", false); }

    /**
     * host_blocking also backs isHostBlockingEnabled and isSiteSwitchDefault, and
     * setSiteSwitchDefault writes it.
     */
    public boolean isAppBlockAdsEnabled() { return isPermissionsEnabled(); }

    public boolean isSiteSwitchDefault() { return isPermissionsEnabled(); }

    public void setSiteSwitchDefault(boolean on) { set("host_blocking", on); }

    // Load images (site flag 1024, stored inverted)
    public boolean isDataEnabled() { return get("load_images", true); }

    public boolean isProxyAdvancedEnabled() { return isDataEnabled(); }

    public boolean isItemToggleEnabled() { return isDataEnabled(); }

    public void setItemToggleEnabled(boolean on) { set("load_images", on); }

    // Downloads mode (site state 64)
    public int getDownloadsMode() { return getInt("downloads_mode", 3); }

    /**
     * Both names return the "downloads_mode" int. It defaults to 3 (ask) and is changed through
     * setItemFilterModeDefault.
     */
    public int getBlackListLevel() { return getDownloadsMode(); }

    public int getItemFilterModeDefault() { return getDownloadsMode(); }

    /**
     * Puts an Integer, so save() stores it with putInt and getInt can read it back.
     */
    public void setItemFilterModeDefault(int mode) { changes.put("downloads_mode", mode); }

    // Location: ask (allowed) or block (site state 256)
    public int getLocationMode() { return get("location_allowed", true) ? 3 : 2; }

    /**
     * Derived from the boolean "location_allowed": true, the default, gives 3 and false gives 2.
     * setLocationAllowed is its only writer here.
     */
    public int getWhiteListLevel() { return getLocationMode(); }

    public void setLocationAllowed(boolean on) { set("location_allowed", on); }

    // Microphone: ask (on) or block (site state 2048)
    public boolean isMicEnabled() { return get("microphone_allowed", true); }

    public boolean isAppListEnabled() { return isMicEnabled(); }

    public void setMicEnabled(boolean on) { set("microphone_allowed", on); }

    // Pop-ups: ask (on) or block (site state 8192)
    public boolean isPopupsEnabled() { return get("popups", false); }

    public boolean isAppDnsEnabled() { return isPopupsEnabled(); }

    public boolean isItemFilterDefaultHighest() { return isPopupsEnabled(); }

    public void setItemFilterDefaultHighest(boolean on) { set("popups", on); }

    // Camera: ask (allowed) or block (site state 65536)
    public boolean isMediaEnabled() { return get("camera_allowed", true); }

    public boolean isProxyEnabled() { return isMediaEnabled(); }

    public boolean isSelectiveMode() { return isMediaEnabled(); }

    public void setSelectiveMode(boolean on) { set("camera_allowed", on); }

    // Per-site text zoom switch
    public boolean isZoomSwitchOn() { return get("zoom_switch", true); }

    public void setZoomSwitchOn(boolean on) { set("zoom_switch", on); }

    // Send the "do not track" request header (stored inverted)
    public boolean isToggleSettingOff() { return get("no_request_header", true); }

    /**
     * no_request_header defaults to true, so this is false until setToggleSettingOff(false) is
     * buffered or saved.
     */
    public boolean isRequestHeaderEnabled() { return !isToggleSettingOff(); }

    public void setToggleSettingOff(boolean off) { set("no_request_header", off); }

    // Ad blocking, and its simple mode
    public boolean isAdBlockEnabled() { return get("adblock_enabled", true); }

    public void setAdBlockEnabled(boolean on) { set("adblock_enabled", on); }

    public boolean isAdBlockSimple() { return get("ad_block_simple", false); }

    public void setAdBlockSimple(boolean on) { set("ad_block_simple", on); }

    // Search with the built-in engine from the address bar
    public boolean isBuiltinSearchEngineEnabled() { return get("builtin_search", true); }

    public boolean isTurboMode() { return get("turbo_mode", false); }

    public void setTurboMode(boolean v) { set("turbo_mode", v); }

    public boolean isFullScreen() { return get("full_screen", false); }

    public void setFullScreen(boolean v) { set("full_screen", v); }

    public boolean isAdblockStrict() { return get("adblock_strict", false); }

    public void setAdblockStrict(boolean v) { set("adblock_strict", v); }

    /** Off unless the ad-block switch ("adblock_enabled") was turned off. */
    public boolean isAdblockDisabled() { return !get("adblock_enabled", true); }

    /**
     * Writes the inverse into adblock_enabled, the same key setAdBlockEnabled writes, so
     * setAdblockDisabled(true) equals setAdBlockEnabled(false).
     */
    public void setAdblockDisabled(boolean v) { set("adblock_enabled", !v); }

    /** The script manager's global switch (WebViewSettings.KEY_ENABLED). */
    public boolean isTranslateEnabled() { return get("scripts_enabled", true); }

    /**
     * The cookies key also backs isCookiesEnabled and isWebStoreEnabled, and setCookieEnabled and
     * setCookiesEnabled both write it.
     */
    public boolean isCookieEnabled() { return isCookiesEnabled(); }

    public void setCookieEnabled(boolean v) { set("cookies", v); }

    public void setLoadImagesEnabled(boolean v) { set("load_images", v); }

    public boolean isOfflineSaveEnabled() { return get("offline_save", true); }
}
