package app.proxy.ui;

import e.a.d_2;

import g.a.a_2;

import app.core.data.settings.AppSettings;
import app.core.data.siteconf.store.ProxyAppStore;

/**
 * Builds ItemFilterViewModel from providers of the store and settings; each get returns a new
 * instance.
 */
public final class ItemFilterViewModelFactory implements d_2<ItemFilterViewModel> {
  public final a_2<ProxyAppStore> repositoryProvider;

  public final a_2<AppSettings> settingsProvider;

  public ItemFilterViewModelFactory(a_2<ProxyAppStore> repositoryProvider,
      a_2<AppSettings> settingsProvider) {
    this.repositoryProvider = repositoryProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public ItemFilterViewModel get() {
    // Both providers are resolved per call, so the view model receives whatever instances they
    // currently supply.
    return newInstance(repositoryProvider.get(), settingsProvider.get());
  }

  public static ItemFilterViewModelFactory create(a_2<ProxyAppStore> repositoryProvider,
      a_2<AppSettings> settingsProvider) {
    return new ItemFilterViewModelFactory(repositoryProvider, settingsProvider);
  }

  public static ItemFilterViewModel newInstance(ProxyAppStore repository, AppSettings settings) {
    return new ItemFilterViewModel(repository, settings);
  }
}
