/*
 * Writes the given AppSettings into a FilterListFragment, whose view reads it when created.
 */
package app.settings;

import app.browser.data.prefs.AppSettings;

public final class FilterListInjector {
    public static void setStore(FilterListFragment injectedTarget, AppSettings store) {
        injectedTarget.settingsStore = store;
    }
}
