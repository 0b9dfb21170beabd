/*
 * Dagger factory for ItemFilterViewModel. get pulls a fresh store and settings from the two
 * providers on each call and passes them to newInstance, so every call creates a new view model.
 * create just wraps the providers.
 */
package app.proxy.ui;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.browser.data.prefs.AppSettings;
import app.browser.data.galvobex.store.ProxyAppStore;

public final class ItemFilterViewModelFactory implements Factory<ItemFilterViewModel> {
  public final Provider<ProxyAppStore> repositoryProvider;

  public final Provider<AppSettings> settingsProvider;

  public ItemFilterViewModelFactory(Provider<ProxyAppStore> repositoryProvider,
      Provider<AppSettings> settingsProvider) {
    this.repositoryProvider = repositoryProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public ItemFilterViewModel get() {
    return newInstance(repositoryProvider.get(), settingsProvider.get());
  }

  public static ItemFilterViewModelFactory create(Provider<ProxyAppStore> repositoryProvider,
      Provider<AppSettings> settingsProvider) {
    return new ItemFilterViewModelFactory(repositoryProvider, settingsProvider);
  }

  /**
   * Builds the view model straight from ready values, without going through the providers.
   */
  public static ItemFilterViewModel newInstance(ProxyAppStore repository, AppSettings settings) {
    return new ItemFilterViewModel(repository, settings);
  }
}
