package app.proxy.ui;

import e.a.d_2;

import g.a.a_2;

import app.core.data.settings.AppSettings;
import app.core.data.siteconf.store.ProxyAppStore;

/**
 * Builds ItemFilterModeViewModel from providers of the store and settings; each get returns a new
 * instance.
 */
public final class ItemFilterModeViewModelFactory implements d_2<ItemFilterModeViewModel> {
  public final a_2<ProxyAppStore> repositoryProvider;

  public final a_2<AppSettings> settingsProvider;

  public ItemFilterModeViewModelFactory(a_2<ProxyAppStore> repositoryProvider,
      a_2<AppSettings> settingsProvider) {
    this.repositoryProvider = repositoryProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public ItemFilterModeViewModel get() {
    // Both providers are resolved per call and their results passed straight to the constructor.
    return newInstance(repositoryProvider.get(), settingsProvider.get());
  }

  public static ItemFilterModeViewModelFactory create(
      a_2<ProxyAppStore> repositoryProvider, a_2<AppSettings> settingsProvider) {
    return new ItemFilterModeViewModelFactory(repositoryProvider, settingsProvider);
  }

  public static ItemFilterModeViewModel newInstance(
      ProxyAppStore repository, AppSettings settings) {
    return new ItemFilterModeViewModel(repository, settings);
  }
}
