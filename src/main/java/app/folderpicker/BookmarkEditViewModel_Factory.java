/*
 * Dagger factory for BookmarkEditViewModel: create wraps a repository provider, and each get call
 * asks that provider for a repository and builds a new view model through newInstance.
 */
package app.folderpicker;

import app.main.data.bookmark.BookmarkRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BookmarkEditViewModel_Factory implements Factory<BookmarkEditViewModel> {
    public final Provider<BookmarkRepository> repositoryProvider;

    public BookmarkEditViewModel_Factory(Provider<BookmarkRepository> repositoryProvider) {
        this.repositoryProvider = repositoryProvider;
    }

    @Override
    public BookmarkEditViewModel get() {
        // Each call constructs a separate view model instance.
        return newInstance(repositoryProvider.get());
    }

    public static BookmarkEditViewModel_Factory create(
            Provider<BookmarkRepository> repositoryProvider) {
        return new BookmarkEditViewModel_Factory(repositoryProvider);
    }

    public static BookmarkEditViewModel newInstance(BookmarkRepository repository) {
        return new BookmarkEditViewModel(repository);
    }
}
