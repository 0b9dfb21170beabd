/*
 * Holds the history page's state around one window of records read from HistoryStore. count is the
 * window size, query and ascending choose what fills it, and every change re-reads through load.
 * load publishes a copy of the private list, which stays the base for deletes and openings by
 * position. Open requests are single events that the page clears after handling them.
 */
package i.a.h0;

import androidx.core.util.Pair;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import app.browser.common.order.TabRequest;
import i.a.z.e.Bookmark;
import io.reactivex.rxjava3.core.Single;
import lib.support.history.HistoryStore;

/**
 * The history page: the records shown (in pages of 40, newest first, or a search), whether more
 * are there (layoutToggled), the page state (selectionMode 2 while the history page shows), and
 * the deletions and URL openings the page asks for.
 */
public class HistoryViewModel extends ViewModel {
    public static final int PAGE = 40;
    public final MutableLiveData<List<Bookmark>> historyItems = new MutableLiveData<>();
    public final MutableLiveData<Integer> selectionMode = new MutableLiveData<>(0);
    public final MutableLiveData<Boolean> layoutToggled = new MutableLiveData<>(false);
    public final MutableLiveData<Boolean> swipeEnabled = new MutableLiveData<>(true);
    private final MutableLiveData<List<TabRequest>> openRequests = new MutableLiveData<>();
    private final HistoryStore store;
    /**
     * The last loaded list. Positions from the page index into it, and deletes remove from it
     * without republishing historyItems.
     */
    private List<Bookmark> items = new ArrayList<>();
    private String query = "";
    /**
     * The window size; it is 0 until the first refresh, loadMore or search.
     */
    private int count;
    private boolean ascending;

    public HistoryViewModel() {
        this(HistoryStore.getInstance());
    }

    public HistoryViewModel(HistoryStore store) {
        this.store = store;
    }

    public LiveData<List<TabRequest>> getOpenRequests() {
        return openRequests;
    }

    public void clearOpenRequests() {
        openRequests.setValue(null);
    }

    public void setLayoutMode(boolean swipe) {
        swipeEnabled.setValue(swipe);
    }

    private void load() {
        items = store.list(query, count, ascending);
        // True when the window came back full, meaning more records may exist. With count 40, 40
        // rows give true and 37 give false.
        layoutToggled.setValue(items.size() >= count);
        historyItems.setValue(new ArrayList<>(items));
    }

    /** Loads the next page. */
    public void refresh() {
        // Grows the window and re-reads it: 0 becomes 40 on the first call, then 80 on the next.
        count += PAGE;
        load();
    }

    public void loadMore(int total) {
        // Sets the window to the given total but never below one page: 95 gives 95, and 10 gives
        // 40.
        count = Math.max(total, PAGE);
        load();
    }

    public void search(String text) {
        query = text == null ? "" : text;
        // Keeps the current window, at least one page, so a search right after opening still fills
        // a page.
        count = Math.max(count, PAGE);
        load();
    }

    /** Turns the order round: oldest first, or newest first again. */
    public void sort() {
        ascending = !ascending;
        load();
    }

    /** Takes the record at the position out of the history; null when there is none. */
    public Object deleteItem(int position) {
        if (position < 0 || position >= items.size()) {
            return null;
        }
        // The page removes its own row, because historyItems still holds the old copy.
        Bookmark item = items.remove(position);
        store.delete(item.getId());
        return item;
    }

    public String getItemAt(int position) {
        // A bad position throws from List.get rather than returning null.
        return items.get(position).getUrl();
    }

    public void openItem(int position, int mode) {
        // Emits a one-item list. LiveData hands its latest value to each new observer, so
        // clearOpenRequests keeps a handled request from being delivered again.
        openRequests.setValue(Collections.singletonList(new TabRequest(getItemAt(position), mode)));
    }

    /** Deletes the records at the indices (given highest first), from the store and from the list. */
    public boolean deleteSelected(int[] indices, boolean filtered) {
        // Each removal shifts the later rows, so highest first matters: [5, 2] removes the right
        // rows, while [2, 5] would remove the row that moved into 5. Out-of-range indices are
        // skipped.
        for (int index : indices) {
            if (index >= 0 && index < items.size()) {
                store.delete(items.remove(index).getId());
            }
        }
        return true;
    }

    /** The time ranges to clear, each with its start (seconds) and how many records it holds: last hour, today, last 7 days, last 4 weeks, all. */
    public Single<List<Pair<Long, Integer>>> getSortOptions() {
        // Runs on subscription, on whatever scheduler the caller picks, and queries the store once
        // per range.
        return Single.fromCallable(() -> {
            long now = System.currentTimeMillis() / 1000;
            Calendar midnight = Calendar.getInstance();
            midnight.set(Calendar.HOUR_OF_DAY, 0);
            midnight.set(Calendar.MINUTE, 0);
            midnight.set(Calendar.SECOND, 0);
            // Starts are in seconds: one hour (3600) back, local midnight today, 7 days (604800)
            // back, 28 days (2419200) back, and 0 for all records.
            long[] starts = {now - 3600, midnight.getTimeInMillis() / 1000, now - 7 * 86400, now - 28 * 86400, 0};
            List<Pair<Long, Integer>> ranges = new ArrayList<>();
            for (long start : starts) {
                ranges.add(Pair.create(start, store.countSince(start)));
            }
            return ranges;
        });
    }

    /** Deletes the records from the time on and shows the rest. */
    public void deleteById(long time) {
        // time is a start taken from getSortOptions; afterwards the list is re-read with the
        // current window.
        store.deleteSince(time);
        load();
    }
}
