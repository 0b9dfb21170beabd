package app.proxy.ui;

import e.a.d_2;

import g.a.a_2;

import app.core.data.settings.AppSettings;
import app.core.data.siteconf.store.ProxyAppStore;

/**
 * Builds ItemToggleViewModel from providers of the store and settings; each get returns a new
 * instance.
 */
public final class ItemToggleViewModelFactory implements d_2<ItemToggleViewModel> {
  public final a_2<ProxyAppStore> repositoryProvider;

  public final a_2<AppSettings> settingsProvider;

  public ItemToggleViewModelFactory(a_2<ProxyAppStore> repositoryProvider,
      a_2<AppSettings> settingsProvider) {
    this.repositoryProvider = repositoryProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public ItemToggleViewModel get() {
    // Both providers are resolved per call and their results passed straight to the constructor.
    return newInstance(repositoryProvider.get(), settingsProvider.get());
  }

  public static ItemToggleViewModelFactory create(a_2<ProxyAppStore> repositoryProvider,
      a_2<AppSettings> settingsProvider) {
    return new ItemToggleViewModelFactory(repositoryProvider, settingsProvider);
  }

  public static ItemToggleViewModel newInstance(ProxyAppStore repository, AppSettings settings) {
    return new ItemToggleViewModel(repository, settings);
  }
}
