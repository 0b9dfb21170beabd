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
    final Map<String, Object> changes = new HashMap<>();

    PrefsEditor(SharedPreferences prefs) {
        this.prefs = prefs;
    }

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
            if (e.getValue() instanceof Integer) {
                editor.putInt(e.getKey(), (Integer) e.getValue());
            } else {
                editor.putBoolean(e.getKey(), (Boolean) e.getValue());
            }
        }
        editor.apply();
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

    public boolean isPrimaryEnabled() { return get("primary", true); }
    public boolean isSecondaryEnabled() { return get("secondary", false); }
    public boolean isDebuggingEnabled() { return get("debugging", false); }
    public boolean isSafeBrowsingEnabled() { return get("safe_browsing", true); }
    public void setPrimaryEnabled(boolean v) { set("primary", v); }
    public void setSecondaryEnabled(boolean v) { set("secondary", v); }
    public void setDebuggingEnabled(boolean v) { set("debugging", v); }
    public void setSafeBrowsingEnabled(boolean v) { set("safe_browsing", v); }
    public void setLegacyEnabled(boolean v) { set("legacy", v); }
    public void setExperimentalEnabled(boolean v) { set("experimental", v); }
    public void setAdvancedEnabled(boolean v) { set("advanced", v); }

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
    public void setEnabled(boolean v) { set("scripts_enabled", v); }
}
