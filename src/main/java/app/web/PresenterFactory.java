package app.web;

import e.a.d_2;

import g.a.a_2;

import app.core.config.AppSettings;
import app.core.cookie.CookieStore;
import app.core.download.Downloader;
import app.core.event.EventBus;
import app.core.network.proxy.ProxyAppStore;
import app.core.prefs.PreferenceStore;
import app.search.engine.SearchEngines;
import lib.support.history.HistoryStore;

/**
 * Provider that resolves all nine dependencies on each call to get(), so every call builds a new
 * Presenter.
 */
public final class PresenterFactory implements d_2<Presenter> {

    public final a_2<TabHost> hostProvider;
    public final a_2<AppSettings> configProvider;
    public final a_2<EventBus> storageProvider;
    public final a_2<ProxyAppStore> networkProvider;
    public final a_2<HistoryStore> historyProvider;
    public final a_2<SearchEngines> searchProvider;
    public final a_2<Downloader> downloadProvider;
    public final a_2<CookieStore> cookieProvider;
    public final a_2<PreferenceStore> preferenceProvider;

    public PresenterFactory(a_2<TabHost> hostProvider, a_2<AppSettings> configProvider, a_2<EventBus> storageProvider, a_2<ProxyAppStore> networkProvider, a_2<HistoryStore> historyProvider, a_2<SearchEngines> searchProvider, a_2<Downloader> downloadProvider, a_2<CookieStore> cookieProvider, a_2<PreferenceStore> preferenceProvider) {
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

    /**
     * Static factory; it adds nothing to the constructor.
     */
    public static PresenterFactory create(a_2<TabHost> hostProvider, a_2<AppSettings> configProvider, a_2<EventBus> storageProvider, a_2<ProxyAppStore> networkProvider, a_2<HistoryStore> historyProvider, a_2<SearchEngines> searchProvider, a_2<Downloader> downloadProvider, a_2<CookieStore> cookieProvider, a_2<PreferenceStore> preferenceProvider) {
        return new PresenterFactory(hostProvider, configProvider, storageProvider, networkProvider, historyProvider, searchProvider, downloadProvider, cookieProvider, preferenceProvider);
    }

    /**
     * Argument order must match the Presenter constructor exactly.
     */
    public static Presenter createPresenter(TabHost tabHost, AppSettings config, EventBus storage, ProxyAppStore network, HistoryStore historyData, SearchEngines searchOther, Downloader downloader, CookieStore cookieStore, PreferenceStore preferenceManager) {
        return new Presenter(tabHost, config, storage, network, historyData, searchOther, downloader, cookieStore, preferenceManager);
    }

    @Override
    public Presenter get() {
        return createPresenter(hostProvider.get(), configProvider.get(), storageProvider.get(), networkProvider.get(), historyProvider.get(), searchProvider.get(), downloadProvider.get(), cookieProvider.get(), preferenceProvider.get());
    }
}
