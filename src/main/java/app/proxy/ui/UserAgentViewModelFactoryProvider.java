/*
 * Dagger-style factory whose static create wraps two providers. get resolves both providers and
 * hands the values to newInstance, which calls the DomainRulesViewModel constructor directly.
 */
package app.proxy.ui;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.browser.data.prefs.AppSettings;
import app.browser.data.galvobex.store.ProxyAppStore;

/**
 * Provider that builds a DomainRulesViewModel from a ProxyAppStore and AppSettings. Each get() call
 * pulls fresh instances from both providers.
 */
public final class UserAgentViewModelFactoryProvider implements
        Factory<DomainRulesViewModel> {
    /**
     * Supplies the ProxyAppStore passed first to the view model.
     */
    public final Provider<ProxyAppStore>
            settingsProvider;

    /**
     * Supplies the AppSettings passed second to the view model.
     */
    public final Provider<AppSettings>
            storeProvider;

    public UserAgentViewModelFactoryProvider(
            Provider<ProxyAppStore> settingsProvider,
            Provider<AppSettings> storeProvider) {
        this.settingsProvider = settingsProvider;
        this.storeProvider = storeProvider;
    }

    @Override
    public DomainRulesViewModel get() {
        return newInstance(settingsProvider.get(), storeProvider.get());
    }

    public static UserAgentViewModelFactoryProvider create(
            Provider<ProxyAppStore>
                    settingsProvider,
            Provider<AppSettings>
                    storeProvider) {
        // Static entry point that only stores the two providers; nothing is resolved until get.
        return new UserAgentViewModelFactoryProvider(settingsProvider,
                storeProvider);
    }

    /**
     * Builds the view model from plain values, in the order store, then settings, with no
     * providers involved.
     */
    public static DomainRulesViewModel newInstance(ProxyAppStore settings,
                                                  AppSettings store) {
        return new DomainRulesViewModel(settings, store);
    }
}
