/*
 * Provides Presenter instances to dagger. It holds one Provider for each constructor dependency.
 * On each get() it asks every provider for a value and builds a new Presenter from them. The field
 * names differ from the types they provide (storageProvider yields an EventBus), so go by the
 * generic types when wiring.
 */
package app.web;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.browser.data.prefs.AppSettings;
import android.webkit.CookieManager;
import dev.kit.download.TaskStore;
import app.main.data.event.EventBus;
import app.browser.data.galvobex.store.ProxyAppStore;
import app.core.home.design.PreferenceStore;
import app.browser.core.settings.SearchSettings;
import lib.support.history.HistoryStore;

public final class PresenterFactory implements Factory<Presenter> {

    /**
     * The fields are set once in the constructor and read on every get().
     */
    public final Provider<TabHost> hostProvider;
    public final Provider<AppSettings> configProvider;
    public final Provider<EventBus> storageProvider;
    public final Provider<ProxyAppStore> networkProvider;
    public final Provider<HistoryStore> historyProvider;
    public final Provider<SearchSettings> searchProvider;
    public final Provider<TaskStore> downloadProvider;
    public final Provider<CookieManager> cookieProvider;
    public final Provider<PreferenceStore> preferenceProvider;

    public PresenterFactory(Provider<TabHost> hostProvider, Provider<AppSettings> configProvider, Provider<EventBus> storageProvider, Provider<ProxyAppStore> networkProvider, Provider<HistoryStore> historyProvider, Provider<SearchSettings> searchProvider, Provider<TaskStore> downloadProvider, Provider<CookieManager> cookieProvider, Provider<PreferenceStore> preferenceProvider) {
        this.hostProvider = hostProvider;
        this.configProvider = configProvider;
        this.storageProvider = storageProvider;
        this.networkProvider = networkProvider;
        this.historyProvider = historyProvider;
        this.searchProvider = searchProvider;
        this.downloadProvider = downloadProvider;
        this.cookieProvider = cookieProvider;
        this.preferenceProvider = preferenceProvider;
    }

    public static PresenterFactory create(Provider<TabHost> hostProvider, Provider<AppSettings> configProvider, Provider<EventBus> storageProvider, Provider<ProxyAppStore> networkProvider, Provider<HistoryStore> historyProvider, Provider<SearchSettings> searchProvider, Provider<TaskStore> downloadProvider, Provider<CookieManager> cookieProvider, Provider<PreferenceStore> preferenceProvider) {
        return new PresenterFactory(hostProvider, configProvider, storageProvider, networkProvider, historyProvider, searchProvider, downloadProvider, cookieProvider, preferenceProvider);
    }

    /**
     * Lets a Presenter be built from plain values without providers. The argument order must match
     * Presenter's constructor.
     */
    public static Presenter createPresenter(TabHost tabHost, AppSettings config, EventBus storage, ProxyAppStore network, HistoryStore historyData, SearchSettings searchOther, TaskStore downloader, CookieManager cookieStore, PreferenceStore preferenceManager) {
        return new Presenter(tabHost, config, storage, network, historyData, searchOther, downloader, cookieStore, preferenceManager);
    }

    /**
     * Each call builds a new Presenter, so the scope of any shared dependency depends on how its
     * provider was bound.
     */
    @Override
    public Presenter get() {
        return createPresenter(hostProvider.get(), configProvider.get(), storageProvider.get(), networkProvider.get(), historyProvider.get(), searchProvider.get(), downloadProvider.get(), cookieProvider.get(), preferenceProvider.get());
    }
}
