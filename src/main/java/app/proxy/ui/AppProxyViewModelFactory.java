/*
 * Dagger factory that builds an AppProxyViewModel from a ProxyAppStore provider and an AppSettings
 * provider.
 */
package app.proxy.ui;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.browser.data.prefs.AppSettings;
import app.browser.data.galvobex.store.ProxyAppStore;

public final class AppProxyViewModelFactory implements Factory<AppProxyViewModel> {
  public final Provider<ProxyAppStore> storeProvider;

  public final Provider<AppSettings> prefsProvider;

  public AppProxyViewModelFactory(Provider<ProxyAppStore> storeProvider,
      Provider<AppSettings> prefsProvider) {
    this.storeProvider = storeProvider;
    this.prefsProvider = prefsProvider;
  }

  /**
   * create wraps the two providers, while newInstance builds directly from values that are already
   * resolved.
   */
  public static AppProxyViewModelFactory create(Provider<ProxyAppStore> storeProvider,
      Provider<AppSettings> prefsProvider) {
    return new AppProxyViewModelFactory(storeProvider, prefsProvider);
  }

  public static AppProxyViewModel newInstance(ProxyAppStore store, AppSettings prefs) {
    return new AppProxyViewModel(store, prefs);
  }

  @Override
  public AppProxyViewModel get() {
    // Each call asks both providers again and returns a new view model.
    return newInstance(storeProvider.get(), prefsProvider.get());
  }
}
