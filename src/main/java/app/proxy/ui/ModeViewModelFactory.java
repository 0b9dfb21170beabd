package app.proxy.ui;

import e.a.d_2;

import g.a.a_2;

import app.core.data.settings.AppSettings;
import app.core.data.siteconf.store.ProxyAppStore;

/**
 * Builds ModeViewModel from two providers, fetching a fresh repository and settings on every get
 * call.
 */
public final class ModeViewModelFactory implements d_2<ModeViewModel> {
  public final a_2<ProxyAppStore> repositoryProvider;

  public final a_2<AppSettings> settingsProvider;

  public ModeViewModelFactory(a_2<ProxyAppStore> repositoryProvider,
      a_2<AppSettings> settingsProvider) {
    this.repositoryProvider = repositoryProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public ModeViewModel get() {
    // Providers are read on each call and not cached here.
    return newInstance(repositoryProvider.get(), settingsProvider.get());
  }

  public static ModeViewModelFactory create(a_2<ProxyAppStore> repositoryProvider,
      a_2<AppSettings> settingsProvider) {
    return new ModeViewModelFactory(repositoryProvider, settingsProvider);
  }

  public static ModeViewModel newInstance(ProxyAppStore repository, AppSettings settings) {
    return new ModeViewModel(repository, settings);
  }
}
