package app.core;

import androidx.lifecycle.ViewModelProvider;

import app.browser.data.prefs.AppSettings;
import app.main.data.bookmark.BookmarkRepository;

/**
 * Hands out the app's settings, stores and view-model factory.
 */
public class SettingsProvider {

    public static AppSettings getInstance() {
        return AppSettings.getInstance();
    }

    public static AppSettings getSettings() {
        return AppSettings.getInstance();
    }

    public static ViewModelProvider.Factory getViewModelFactory() {
        return ViewModelFactory.INSTANCE;
    }

    public static BookmarkRepository getBookmarkRepository() {
        return BookmarkRepository.getInstance();
    }

    public static ViewModelProvider.Factory viewModelFactory() {
        return getViewModelFactory();
    }

    public static AppSettings settings() {
        return AppSettings.getInstance();
    }
}
