/*
 * Gives two Config settings the names the general settings use. Each method forwards to one Config
 * accessor, so both names always read and write the same value.
 */
package app.browser.data.prefs;

import android.content.SharedPreferences;

import app.core.data.prefs.Config;

/** {@link Config} under the names of the general settings: auto-lock is force-dark, the checkbox the layout switch. */
public class SettingsEditor extends Config {
    public SettingsEditor(SharedPreferences prefs) {
        super(prefs);
    }

    public boolean isAutoLock() {
        return isForceDark();
    }

    public void setAutoLock(boolean on) {
        setForceDark(on);
    }

    public boolean isCheckboxEnabled() {
        return isFeatureEnabled();
    }

    public void setCheckboxEnabled(boolean on) {
        setFeatureEnabled(on);
    }
}
