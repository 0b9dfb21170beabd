/*
 * A Dagger factory that builds BookmarkViewModel from an event bus provider and a repository
 * provider. Each call to get() resolves both providers and returns a new instance.
 */
package app.bookmark.ui2;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.main.data.bookmark.BookmarkRepository;
import app.main.data.event.EventBus;

public final class BookmarkViewModel_Factory implements Factory<BookmarkViewModel> {
    public final Provider<EventBus> eventBusProvider;

    public final Provider<BookmarkRepository> repositoryProvider;

    public BookmarkViewModel_Factory(Provider<EventBus> eventBusProvider,
            Provider<BookmarkRepository> repositoryProvider) {
        this.eventBusProvider = eventBusProvider;
        this.repositoryProvider = repositoryProvider;
    }

    @Override
    public BookmarkViewModel get() {
        // Each call resolves the providers again and builds a separate view model; reuse comes
        // only from the ViewModelProvider store.
        return newInstance(eventBusProvider.get(), repositoryProvider.get());
    }

    public static BookmarkViewModel_Factory create(Provider<EventBus> eventBusProvider,
            Provider<BookmarkRepository> repositoryProvider) {
        return new BookmarkViewModel_Factory(eventBusProvider, repositoryProvider);
    }

    /**
     * Builds the view model directly from the given instances, without using the providers.
     */
    public static BookmarkViewModel newInstance(EventBus eventBus,
            BookmarkRepository repository) {
        return new BookmarkViewModel(eventBus, repository);
    }
}
