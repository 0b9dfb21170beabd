/*
 * Holds LiveData state shared by the library pages: pageState starts at 1 and swipeEnabled at
 * true. openRequests carries lists of tab requests, which an observer consumes and then resets
 * with openUrls(null). addShortcut checks the home-page store by URL before saving.
 */
package app.browser.main;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.Collections;
import java.util.List;

import app.browser.common.order.TabRequest;
import app.ui.data.model.Bookmark;
import app.ui.data.store.BookmarkStore;

/**
 * Shared by the bookmarks and history pages: the page shown (1 bookmarks, 2 history), whether
 * swiping between them is allowed, and the URLs they ask the browser to open.
 */
public class MainViewModel extends ViewModel {
    public final MutableLiveData<Integer> pageState = new MutableLiveData<>(1);
    public final MutableLiveData<Boolean> swipeEnabled = new MutableLiveData<>(true);
    private final MutableLiveData<List<TabRequest>> openRequests = new MutableLiveData<>();

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled.setValue(enabled);
    }

    /** Adds a home-page entry; false when one with the URL is there already. */
    public boolean addShortcut(Bookmark entry) {
        BookmarkStore store = BookmarkStore.getInstance();
        // Duplicates are found by URL alone. The save's result counts as success only when it is
        // above 0.
        if (store.findByUrl(entry.getUrl()) != null) {
            return false;
        }
        return store.save(entry) > 0;
    }

    public void openUrl(String url, int mode) {
        // A single URL is wrapped as a one-item list, so observers handle one and many URLs the
        // same way.
        openUrls(Collections.singletonList(new TabRequest(url, mode)));
    }

    public void openUrls(List<TabRequest> requests) {
        // setValue must run on the main thread. Null is the reset value that the library screen's
        // observer skips.
        openRequests.setValue(requests);
    }

    public LiveData<List<TabRequest>> getOpenRequests() {
        return openRequests;
    }
}
