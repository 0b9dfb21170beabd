/*
 * Dagger factory for ItemToggleViewModel. get asks both providers for a value each time and hands
 * them to newInstance, so every call creates a new view model. create only wraps the providers in
 * a factory.
 */
package app.proxy.ui;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.browser.data.prefs.AppSettings;
import app.browser.data.galvobex.store.ProxyAppStore;

public final class ItemToggleViewModelFactory implements Factory<ItemToggleViewModel> {
  public final Provider<ProxyAppStore> repositoryProvider;

  public final Provider<AppSettings> settingsProvider;

  public ItemToggleViewModelFactory(Provider<ProxyAppStore> repositoryProvider,
      Provider<AppSettings> settingsProvider) {
    this.repositoryProvider = repositoryProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public ItemToggleViewModel get() {
    return newInstance(repositoryProvider.get(), settingsProvider.get());
  }

  public static ItemToggleViewModelFactory create(Provider<ProxyAppStore> repositoryProvider,
      Provider<AppSettings> settingsProvider) {
    return new ItemToggleViewModelFactory(repositoryProvider, settingsProvider);
  }

  /**
   * Builds the view model directly from ready values, without going through the providers.
   */
  public static ItemToggleViewModel newInstance(ProxyAppStore repository, AppSettings settings) {
    return new ItemToggleViewModel(repository, settings);
  }
}
