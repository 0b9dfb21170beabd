/*
 * Assigns the two injected dependencies to SettingsFragment's public fields: the AdblockManager to
 * presenter and the AppSettings to router.
 */
package app.ui;

import lib.base.adblock.AdblockManager;

import app.browser.data.prefs.AppSettings;

final public class SettingsFragmentInjector {
    public static void injectPresenter(SettingsFragment fragment, AdblockManager presenter) {
        fragment.presenter = presenter;
    }

    public static void injectRouter(SettingsFragment fragment, AppSettings router) {
        fragment.router = router;
    }
}
