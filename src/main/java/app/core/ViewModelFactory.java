/*
 * Builds the app's view models for ViewModelProvider. create compares the requested class with
 * each known model class in turn. On the first match it builds that model from the store
 * singletons, either by handing Providers to the model's own factory or by calling its constructor
 * directly. A class that matches none is made through its no-argument constructor by reflection,
 * and a failure there surfaces as IllegalArgumentException. The factory keeps no state, so one
 * shared instance serves every screen.
 */
package app.core;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import javax.inject.Provider;

import app.browser.data.galvobex.store.ProxyAppStore;
import app.browser.data.prefs.AppSettings;
import app.proxy.ui.AppProxyViewModel;
import app.proxy.ui.AppProxyViewModelFactory;
import app.proxy.ui.DomainRulesViewModel;
import app.proxy.ui.ItemFilterModeViewModel;
import app.proxy.ui.ItemFilterModeViewModelFactory;
import app.proxy.ui.ItemFilterViewModel;
import app.proxy.ui.ItemFilterViewModelFactory;
import app.proxy.ui.ItemToggleViewModel;
import app.proxy.ui.ItemToggleViewModelFactory;
import app.proxy.ui.ModeViewModel;
import app.proxy.ui.ModeViewModelFactory;
import app.proxy.ui.PerAppViewModel;
import app.proxy.ui.PerAppViewModelFactory;
import app.proxy.ui.SiteToggleViewModel;
import app.proxy.ui.SiteToggleViewModelFactory;
import app.proxy.ui.SiteZoomViewModel;
import app.proxy.ui.SiteZoomViewModelFactory;
import app.proxy.ui.SwitchViewModel;
import app.proxy.ui.UserAgentViewModelFactoryProvider;
import app.bookmark.ui.BookmarkListViewModel;
import app.folderpicker.BookmarkEditViewModel_Factory;
import app.folderpicker.BookmarkItemEditViewModel;
import app.main.data.bookmark.BookmarkRepository;

/**
 * Makes the app's view models with the stores they need; others by their no-argument constructor.
 */
public class ViewModelFactory implements ViewModelProvider.Factory {
    /**
     * One instance is enough because create reads only singletons and keeps nothing between calls.
     */
    public static final ViewModelFactory INSTANCE = new ViewModelFactory();

    /**
     * Each (T) cast below holds because a branch is taken only when modelClass is exactly the
     * class it builds. Classes are matched with ==, so a subclass of a listed model skips its
     * branch and goes to the reflective fallback.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // The per-site screens' models, each from the factory that builds it.
        Provider<ProxyAppStore> store = ProxyAppStore::getInstance;
        // Both providers are method references, so getInstance runs only when a factory or a
        // direct constructor calls get(), not when create starts.
        Provider<AppSettings> settings = AppSettings::getInstance;
        if (modelClass == app.script.list.SelectionViewModel.class) {
            return (T) app.script.list.ScriptViewModelProvider.create(SettingsProvider::webViewHandler).get();
        }
        if (modelClass == AppProxyViewModel.class) {
            return (T) AppProxyViewModelFactory.create(store, settings).get();
        }
        if (modelClass == PerAppViewModel.class) {
            return (T) PerAppViewModelFactory.create(store, settings).get();
        }
        if (modelClass == app.proxy.ui.WhiteListFragment.LocationViewModel.class) {
            // Models built directly take the store and settings instances themselves rather than
            // providers.
            return (T) new app.proxy.ui.WhiteListFragment.LocationViewModel(store.get(), settings.get());
        }
        if (modelClass == ItemFilterModeViewModel.class) {
            return (T) ItemFilterModeViewModelFactory.create(store, settings).get();
        }
        if (modelClass == ItemFilterViewModel.class) {
            return (T) ItemFilterViewModelFactory.create(store, settings).get();
        }
        if (modelClass == ItemToggleViewModel.class) {
            return (T) ItemToggleViewModelFactory.create(store, settings).get();
        }
        if (modelClass == ModeViewModel.class) {
            return (T) ModeViewModelFactory.create(store, settings).get();
        }
        if (modelClass == SiteZoomViewModel.class) {
            return (T) SiteZoomViewModelFactory.create(store, settings).get();
        }
        if (modelClass == DomainRulesViewModel.class) {
            return (T) UserAgentViewModelFactoryProvider.create(store, settings).get();
        }
        if (modelClass == SiteToggleViewModel.class) {
            return (T) SiteToggleViewModelFactory.create(store, settings).get();
        }
        if (modelClass == app.proxy.ui.UserAgentViewModel.class) {
            // This model also needs the settings-table access object from app.core.data.db, passed
            // as a provider like the stores.
            return (T) app.proxy.ui.UserAgentViewModelFactory.create(app.core.data.db.EventBus::getInstance, store, settings).get();
        }
        if (modelClass == app.script.list.SelectionViewModel.class) {
            return (T) app.script.list.ScriptViewModelProvider.create(SettingsProvider::webViewHandler).get();
        }
        if (modelClass == SwitchViewModel.class) {
            return (T) new SwitchViewModel(store.get(), settings.get());
        }
        if (modelClass == BookmarkListViewModel.class) {
            // The bookmark models get the BookmarkRepository singleton, either resolved at once
            // or, for the edit model's factory, as a provider.
            return (T) new BookmarkListViewModel(BookmarkRepository.getInstance());
        }
        if (modelClass == app.folderpicker.BookmarkEditViewModel.class) {
            return (T) BookmarkEditViewModel_Factory.create(BookmarkRepository::getInstance).get();
        }
        if (modelClass == BookmarkItemEditViewModel.class) {
            return (T) new BookmarkItemEditViewModel(BookmarkRepository.getInstance());
        }
        if (modelClass == app.bookmark.ui2.BookmarkViewModel.class) {
            // This model takes the EventBus of app.main.data.event, a different class from the one
            // handed to the user agent model above.
            return (T) app.bookmark.ui2.BookmarkViewModel_Factory.newInstance(app.main.data.event.EventBus.getInstance(),
                    BookmarkRepository.getInstance());
        }
        // getDeclaredConstructor finds a no-argument constructor of any visibility, but
        // newInstance still fails on one this class cannot access.
        try {
            return modelClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            // NoSuchMethodException, IllegalAccessException, InstantiationException and
            // InvocationTargetException all land here. The cause is kept, so the real reason shows
            // in the stack trace.
            throw new IllegalArgumentException("Cannot create " + modelClass, e);
        }
    }
}
