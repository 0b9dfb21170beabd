/*
 * Supplies SiteToggleViewModel instances through Dagger's Factory interface, holding two providers
 * that are resolved only when an instance is requested.
 */
package app.proxy.ui;

import app.browser.data.prefs.AppSettings;
import app.browser.data.galvobex.store.ProxyAppStore;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds a SiteToggleViewModel from a store and settings, each fetched fresh from its provider on
 * every get().
 */
public final class SiteToggleViewModelFactory implements Factory<SiteToggleViewModel> {
    public final Provider<ProxyAppStore> storeProvider;
    public final Provider<AppSettings> settingsProvider;

    public SiteToggleViewModelFactory(Provider<ProxyAppStore> storeProvider, Provider<AppSettings> settingsProvider) {
        this.storeProvider = storeProvider;
        this.settingsProvider = settingsProvider;
    }

    /**
     * Static equivalent of the constructor; neither provider is asked for a value until get().
     */
    public static SiteToggleViewModelFactory create(
            Provider<ProxyAppStore> storeProvider,
            Provider<AppSettings> settingsProvider) {
        return new SiteToggleViewModelFactory(storeProvider, settingsProvider);
    }

    /**
     * Builds the view model from dependencies that are already resolved, bypassing the providers;
     * get() delegates here.
     */
    public static SiteToggleViewModel newInstance(ProxyAppStore store, AppSettings settings) {
        return new SiteToggleViewModel(store, settings);
    }

    @Override
    public SiteToggleViewModel get() {
        return newInstance(this.storeProvider.get(), this.settingsProvider.get());
    }
}
