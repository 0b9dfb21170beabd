/*
 * Dagger factory that builds ItemFilterModeViewModel from a store provider and a settings
 * provider. get asks both providers for a value on every call and hands them to newInstance, so
 * each call yields a new view model. create only wraps the two providers in a factory.
 */
package app.proxy.ui;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.browser.data.prefs.AppSettings;
import app.browser.data.galvobex.store.ProxyAppStore;

public final class ItemFilterModeViewModelFactory implements Factory<ItemFilterModeViewModel> {
  public final Provider<ProxyAppStore> repositoryProvider;

  public final Provider<AppSettings> settingsProvider;

  public ItemFilterModeViewModelFactory(Provider<ProxyAppStore> repositoryProvider,
      Provider<AppSettings> settingsProvider) {
    this.repositoryProvider = repositoryProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public ItemFilterModeViewModel get() {
    return newInstance(repositoryProvider.get(), settingsProvider.get());
  }

  public static ItemFilterModeViewModelFactory create(
      Provider<ProxyAppStore> repositoryProvider, Provider<AppSettings> settingsProvider) {
    return new ItemFilterModeViewModelFactory(repositoryProvider, settingsProvider);
  }

  /**
   * Builds the view model directly from values already obtained, without going through the
   * providers.
   */
  public static ItemFilterModeViewModel newInstance(
      ProxyAppStore repository, AppSettings settings) {
    return new ItemFilterModeViewModel(repository, settings);
  }
}
