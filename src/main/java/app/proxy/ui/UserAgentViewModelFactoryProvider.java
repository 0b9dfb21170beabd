package app.proxy.ui;

import e.a.d_2;

import g.a.a_2;

import app.browser.data.prefs.AppSettings;
import app.browser.data.galvobex.store.ProxyAppStore;

/**
 * Provider that builds a SiteToggleViewModel from a ProxyAppStore and AppSettings. Each get() call
 * pulls fresh instances from both providers.
 */
public final class UserAgentViewModelFactoryProvider implements
        d_2<SiteToggleViewModel> {
    public final a_2<ProxyAppStore>
            settingsProvider;

    public final a_2<AppSettings>
            storeProvider;

    public UserAgentViewModelFactoryProvider(
            a_2<ProxyAppStore> settingsProvider,
            a_2<AppSettings> storeProvider) {
        this.settingsProvider = settingsProvider;
        this.storeProvider = storeProvider;
    }

    @Override
    public SiteToggleViewModel get() {
        return newInstance(settingsProvider.get(), storeProvider.get());
    }

    public static UserAgentViewModelFactoryProvider create(
            a_2<ProxyAppStore>
                    settingsProvider,
            a_2<AppSettings>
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
