package app.proxy.ui;

import e.a.d_2;

import g.a.a_2;

import app.browser.data.db.AppDatabase;
import app.browser.data.prefs.AppSettings;
import app.browser.data.galvobex.store.ProxyAppStore;

/**
 * Provider that builds a UserAgentViewModel. Each get() call resolves fresh dependencies from the
 * database, store and settings providers.
 */
public final class UserAgentViewModelFactory implements d_2<UserAgentViewModel> {
    public final a_2<AppDatabase> databaseProvider;

    public final a_2<ProxyAppStore>
            settingsProvider;

    public final a_2<AppSettings>
            storeProvider;

    public UserAgentViewModelFactory(final a_2<AppDatabase> databaseProvider,
            final a_2<ProxyAppStore> settingsProvider,
            final a_2<AppSettings> storeProvider) {
        this.databaseProvider = databaseProvider;
        this.settingsProvider = settingsProvider;
        this.storeProvider = storeProvider;
    }

    @Override
    public UserAgentViewModel get() {
        return newInstance(databaseProvider.get(), settingsProvider.get(),
                storeProvider.get());
    }

    public static UserAgentViewModelFactory create(a_2<AppDatabase>
            databaseProvider,
                                                          a_2<ProxyAppStore> settingsProvider,
                                                          a_2<AppSettings> storeProvider) {
        return new UserAgentViewModelFactory(databaseProvider, settingsProvider,
                storeProvider);
    }

    /**
     * Builds the view model directly from resolved dependencies, without going through providers.
     */
    public static UserAgentViewModel newInstance(AppDatabase database,
                                                             ProxyAppStore settings, AppSettings config) {
        return new UserAgentViewModel(database, settings, config);
    }
}
