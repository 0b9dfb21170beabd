/*
 * Static setters that write the fragment's public settings and repository fields. Each setter only
 * overwrites its field, so dataStore must be set before the view is created.
 */
package app.ui.protection;

import app.ui.protection.data.SyncRepository;
import app.browser.data.prefs.AppSettings;

public final class ProtectionFragmentInjector {
    public static void injectPasswordStore(ProtectionFragment fragment, AppSettings appSettings) {
        fragment.passwordStore = appSettings;
    }

    public static void injectDataStore(ProtectionFragment fragment, SyncRepository dataStore) {
        fragment.dataStore = dataStore;
    }
}
