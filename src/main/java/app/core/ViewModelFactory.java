package app.core;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.bookmark.ui.BookmarkListViewModel;
import app.folderpicker.BookmarkEditViewModel_Factory;
import app.folderpicker.BookmarkItemEditViewModel;
import app.main.data.bookmark.BookmarkRepository;

/**
 * Makes the app's view models with the stores they need; others by their no-argument constructor.
 */
public class ViewModelFactory implements ViewModelProvider.Factory {
    public static final ViewModelFactory INSTANCE = new ViewModelFactory();

    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(Class<T> modelClass) {
        if (modelClass == BookmarkListViewModel.class) {
            return (T) new BookmarkListViewModel(BookmarkRepository.getInstance());
        }
        if (modelClass == app.folderpicker.BookmarkEditViewModel.class) {
            return (T) BookmarkEditViewModel_Factory.create(BookmarkRepository::getInstance).get();
        }
        if (modelClass == BookmarkItemEditViewModel.class) {
            return (T) new BookmarkItemEditViewModel(BookmarkRepository.getInstance());
        }
        if (modelClass == app.bookmark.ui2.BookmarkViewModel.class) {
            return (T) app.bookmark.ui2.BookmarkViewModel_Factory.newInstance(app.main.data.event.EventBus.getInstance(),
                    BookmarkRepository.getInstance());
        }
        try {
            return modelClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + modelClass, e);
        }
    }
}
