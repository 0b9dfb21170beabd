/*
 * Dagger factory that builds a PerAppViewModel from providers for the ProxyAppStore and
 * AppSettings.
 */
package app.proxy.ui;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.browser.data.prefs.AppSettings;
import app.browser.data.galvobex.store.ProxyAppStore;

public final class PerAppViewModelFactory implements Factory<PerAppViewModel> {
  public final Provider<ProxyAppStore> storeProvider;

  public final Provider<AppSettings> prefsProvider;

  public PerAppViewModelFactory(Provider<ProxyAppStore> storeProvider,
      Provider<AppSettings> prefsProvider) {
    this.storeProvider = storeProvider;
    this.prefsProvider = prefsProvider;
  }

  /**
   * create stores the two providers, while newInstance takes values that are already resolved and
   * builds at once.
   */
  public static PerAppViewModelFactory create(Provider<ProxyAppStore> storeProvider,
      Provider<AppSettings> prefsProvider) {
    return new PerAppViewModelFactory(storeProvider, prefsProvider);
  }

  public static PerAppViewModel newInstance(ProxyAppStore store, AppSettings prefs) {
    return new PerAppViewModel(store, prefs);
  }

  @Override
  public PerAppViewModel get() {
    // Every call resolves both providers and constructs a new view model.
    return newInstance(storeProvider.get(), prefsProvider.get());
  }
}
