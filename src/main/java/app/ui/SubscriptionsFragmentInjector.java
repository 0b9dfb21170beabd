/*
 * Assigns the injected AdblockManager to SubscriptionsFragment's presenter field and the
 * AppSettings to its router field.
 */
package app.ui;

import lib.base.adblock.AdblockManager;

import app.browser.data.prefs.AppSettings;

final public class SubscriptionsFragmentInjector {
    public static void injectPresenter(SubscriptionsFragment fragment, AdblockManager presenter) {
        fragment.presenter = presenter;
    }

    public static void injectRouter(SubscriptionsFragment fragment, AppSettings router) {
        fragment.router = router;
    }
}
