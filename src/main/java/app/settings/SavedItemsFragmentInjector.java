/*
 * Writes a ProxyAppStore into a SavedItemsFragment's public storage field, replacing any earlier
 * value.
 */
package app.settings;

import app.browser.data.galvobex.store.ProxyAppStore;

public final class SavedItemsFragmentInjector {

    public static void injectStorage(SavedItemsFragment fragment, ProxyAppStore storage) {
        fragment.storage = storage;
    }
}
