/*
 * Dagger factory for ModeViewModel. get pulls a store and settings from the two providers on each
 * call and passes them to newInstance, which hands them to the ModeViewModel constructor. create
 * only wraps the providers.
 */
package app.proxy.ui;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.browser.data.prefs.AppSettings;
import app.browser.data.galvobex.store.ProxyAppStore;

public final class ModeViewModelFactory implements Factory<ModeViewModel> {
  public final Provider<ProxyAppStore> repositoryProvider;

  public final Provider<AppSettings> settingsProvider;

  public ModeViewModelFactory(Provider<ProxyAppStore> repositoryProvider,
      Provider<AppSettings> settingsProvider) {
    this.repositoryProvider = repositoryProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public ModeViewModel get() {
    return newInstance(repositoryProvider.get(), settingsProvider.get());
  }

  public static ModeViewModelFactory create(Provider<ProxyAppStore> repositoryProvider,
      Provider<AppSettings> settingsProvider) {
    return new ModeViewModelFactory(repositoryProvider, settingsProvider);
  }

  public static ModeViewModel newInstance(ProxyAppStore repository, AppSettings settings) {
    return new ModeViewModel(repository, settings);
  }
}
