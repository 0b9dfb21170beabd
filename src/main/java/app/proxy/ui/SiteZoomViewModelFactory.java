/*
 * Supplies SiteZoomViewModel instances through Dagger's Factory interface, asking the store
 * provider and the settings provider for values only inside get().
 */
package app.proxy.ui;

import app.browser.data.prefs.AppSettings;
import app.browser.data.galvobex.store.ProxyAppStore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SiteZoomViewModelFactory implements Factory<SiteZoomViewModel> {
    public final Provider<ProxyAppStore> storeProvider;
    public final Provider<AppSettings> settingsProvider;

    public SiteZoomViewModelFactory(Provider<ProxyAppStore> storeProvider, Provider<AppSettings> settingsProvider) {
        this.storeProvider = storeProvider;
        this.settingsProvider = settingsProvider;
    }

    /**
     * Static equivalent of the constructor, taking the same two providers.
     */
    public static SiteZoomViewModelFactory create(
            Provider<ProxyAppStore> storeProvider,
            Provider<AppSettings> settingsProvider) {
        return new SiteZoomViewModelFactory(storeProvider, settingsProvider);
    }

    /**
     * Builds the view model from dependencies already in hand; get() goes through here.
     */
    public static SiteZoomViewModel newInstance(ProxyAppStore store, AppSettings settings) {
        return new SiteZoomViewModel(store, settings);
    }

    @Override
    public SiteZoomViewModel get() {
        return newInstance(this.storeProvider.get(), this.settingsProvider.get());
    }
}
