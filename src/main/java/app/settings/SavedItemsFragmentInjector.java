package app.settings;

import app.data.galvobex.store.ProxyAppStore;

public final class SavedItemsFragmentInjector {

    public static void injectStorage(SavedItemsFragment fragment, ProxyAppStore storage) {
        fragment.storage = storage;
    }
}
