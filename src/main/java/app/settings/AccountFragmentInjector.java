/*
 * Writes a Session and an AppSettings straight into a SyncFragment's public fields, with no null
 * checks.
 */
package app.settings;

import app.browser.data.prefs.AppSettings;
import lib.core.Session;

public final class AccountFragmentInjector {

    public static void injectSession(SyncFragment fragment, Session session) {
        fragment.session = session;
    }

    public static void injectAccount(SyncFragment fragment, AppSettings account) {
        fragment.account = account;
    }
}
