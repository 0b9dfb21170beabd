/*
 * Stores and reads strings by key in the given SharedPreferences. Each put opens its own editor
 * and applies it at once, and the disk write finishes in the background.
 */
package app.browser.data.prefs;

import android.content.SharedPreferences;

/** Texts kept by key (the last logo text and markup the user wrote). */
public class TextStore {
    private final SharedPreferences store;

    public TextStore(SharedPreferences store) {
        this.store = store;
    }

    public void putString(String key, String value) {
        store.edit().putString(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return store.getString(key, defaultValue);
    }
}
