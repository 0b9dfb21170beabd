/*
 * Passes requests from the saved-pages screen to the browser through LiveData. openPage packs the
 * path and format into a two-item array set on pageToOpen, and observers read the array back by
 * position.
 */
package app.browser.offline;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * What the saved-pages screen asks of the browser (activity-scoped): open a saved page in a tab,
 * and whether page swipes are on.
 */
public class OfflineViewModel extends ViewModel {
    /** A page to open: {file path, format (2 this tab, 1 a new tab)}. */
    public final MutableLiveData<Object[]> pageToOpen = new MutableLiveData<>();
    public final MutableLiveData<Integer> selectionState = new MutableLiveData<>();
    public final MutableLiveData<Boolean> swipeEnabled = new MutableLiveData<>(true);

    public void openPage(String path, int format) {
        // Index 0 is the String path and index 1 the boxed int format, so readers must cast in
        // that order.
        pageToOpen.setValue(new Object[]{path, format});
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled.setValue(enabled);
    }

    public LiveData<Object[]> getPageToOpen() {
        return pageToOpen;
    }
}
