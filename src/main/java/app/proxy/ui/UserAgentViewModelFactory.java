/*
 * Dagger-style factory for UserAgentViewModel that holds one provider per constructor argument.
 * get asks each provider for a value on every call and passes the results to newInstance, which
 * calls the constructor directly. create is the static way to build the factory.
 */
package app.proxy.ui;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.core.data.db.EventBus;
import app.browser.data.prefs.AppSettings;
import app.browser.data.galvobex.store.ProxyAppStore;

public final class UserAgentViewModelFactory implements Factory<UserAgentViewModel> {
    public final Provider<EventBus> databaseProvider;

    public final Provider<ProxyAppStore>
            settingsProvider;

    /**
     * Supplies the AppSettings value that becomes the view model's config.
     */
    public final Provider<AppSettings>
            storeProvider;

    public UserAgentViewModelFactory(final Provider<EventBus> databaseProvider,
            final Provider<ProxyAppStore> settingsProvider,
            final Provider<AppSettings> storeProvider) {
        this.databaseProvider = databaseProvider;
        this.settingsProvider = settingsProvider;
        this.storeProvider = storeProvider;
    }

    @Override
    public UserAgentViewModel get() {
        // The providers are resolved in constructor order: database, then settings store, then app
        // settings.
        return newInstance(databaseProvider.get(), settingsProvider.get(),
                storeProvider.get());
    }

    public static UserAgentViewModelFactory create(Provider<EventBus>
            databaseProvider,
                                                          Provider<ProxyAppStore> settingsProvider,
                                                          Provider<AppSettings> storeProvider) {
        return new UserAgentViewModelFactory(databaseProvider, settingsProvider,
                storeProvider);
    }

    /**
     * Lets callers build the view model from plain values without going through providers.
     */
    public static UserAgentViewModel newInstance(EventBus database,
                                                             ProxyAppStore settings, AppSettings config) {
        return new UserAgentViewModel(database, settings, config);
    }
}
