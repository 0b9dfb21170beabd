package app.proxy.ui;

import e.a.d_2;

import g.a.a_2;

import app.core.data.prefs.AppSettings;
import app.core.data.site.store.ProxyAppStore;

/**
 * Factory that builds a PerAppViewModel from two providers; each get() call pulls fresh values
 * from both providers and returns a new instance.
 */
public final class PerAppViewModelFactory implements d_2<PerAppViewModel> {
  public final a_2<ProxyAppStore> storeProvider;

  public final a_2<AppSettings> prefsProvider;

  public PerAppViewModelFactory(a_2<ProxyAppStore> storeProvider,
      a_2<AppSettings> prefsProvider) {
    this.storeProvider = storeProvider;
    this.prefsProvider = prefsProvider;
  }

  public static PerAppViewModelFactory create(a_2<ProxyAppStore> storeProvider,
      a_2<AppSettings> prefsProvider) {
    return new PerAppViewModelFactory(storeProvider, prefsProvider);
  }

  /**
   * Static helper so callers holding plain dependencies can build the model without wrapping them
   * in providers.
   */
  public static PerAppViewModel newInstance(ProxyAppStore store, AppSettings prefs) {
    return new PerAppViewModel(store, prefs);
  }

  @Override
  public PerAppViewModel get() {
    return newInstance(storeProvider.get(), prefsProvider.get());
  }
}
