/*
 * Records the page where a drag began, clamps the page reached once scrolling stops, and scrolls
 * the rest of the way itself. That second scroll ends in another idle state with nothing left to
 * move, which is when the listener hears of the page. attachToRecyclerView must run before any
 * scroll, since the page math reads the attached list.
 */
package browser.menu;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Turns a horizontal grid into pages as wide as the list: when a drag or fling stops, the list
 * settles on the nearest page (at most the given number of pages away from where it started) and
 * the listener hears the first position of that page.
 */
public class PagerHelper extends RecyclerView.OnScrollListener {
    public interface OnPageChangeListener {
        void onPageSelected(int position);

        void onPageScrolled(int index);
    }

    private final int maxPages;
    private RecyclerView recyclerView;
    private OnPageChangeListener listener;
    private int startPage;

    public PagerHelper(int maxPages) {
        this.maxPages = maxPages;
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(this);
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    private int currentPage() {
        int width = recyclerView.getWidth();
        // Pages are whole list widths, rounded to the nearest: width 1000 and offset 1600 give
        // page 2. A list not yet measured counts as page 0, which also avoids dividing by zero.
        return width <= 0 ? 0 : Math.round((float) recyclerView.computeHorizontalScrollOffset() / width);
    }

    private int firstVisible() {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // A list with any other layout manager reports position 0.
        return manager instanceof GridLayoutManager ? ((GridLayoutManager) manager).findFirstVisibleItemPosition() : 0;
    }

    @Override
    public void onScrollStateChanged(RecyclerView view, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            startPage = currentPage();
        } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // Example: started on page 0 with maxPages 1 and stopped near page 3, the target
            // clamps to page 1; at offset 3200 and width 1000, dx is -2200.
            int page = Math.max(startPage - maxPages, Math.min(startPage + maxPages, currentPage()));
            int dx = page * view.getWidth() - view.computeHorizontalScrollOffset();
            if (dx != 0) {
                view.smoothScrollBy(dx, 0);
                return;
            }
            if (listener != null) {
                listener.onPageSelected(firstVisible());
            }
        }
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        if (listener != null && dx != 0) {
            listener.onPageScrolled(firstVisible());
        }
    }
}
