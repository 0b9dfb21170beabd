package app.proxy.ui;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.browser.data.prefs.AppSettings;
import app.browser.data.galvobex.store.ProxyAppStore;

/**
 * Provider that builds a SiteToggleViewModel from a ProxyAppStore and AppSettings. Each get() call
 * pulls fresh instances from both providers.
 */
public final class UserAgentViewModelFactoryProvider implements
        Factory<SiteToggleViewModel> {
    public final Provider<ProxyAppStore>
            settingsProvider;

    public final Provider<AppSettings>
            storeProvider;

    public UserAgentViewModelFactoryProvider(
            Provider<ProxyAppStore> settingsProvider,
            Provider<AppSettings> storeProvider) {
        this.settingsProvider = settingsProvider;
        this.storeProvider = storeProvider;
    }

    @Override
    public SiteToggleViewModel get() {
        return newInstance(settingsProvider.get(), storeProvider.get());
    }

    public static UserAgentViewModelFactoryProvider create(
            Provider<ProxyAppStore>
                    settingsProvider,
            Provider<AppSettings>
                    storeProvider) {
        return new UserAgentViewModelFactoryProvider(settingsProvider,
                storeProvider);
    }

    /**
     * Builds the view model directly from resolved dependencies, without going through providers.
     */
    public static SiteToggleViewModel newInstance(ProxyAppStore settings,
                                                  AppSettings store) {
        return new SiteToggleViewModel(settings, store);
    }
}
