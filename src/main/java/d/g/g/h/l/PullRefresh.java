/*
 * A scroll listener that runs its callback once when a downward scroll shows the list's last item.
 * It then turns itself off until the caller sets mode 1 again, usually after the new rows arrive.
 */
package d.g.g.h.l;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for more rows when the list is scrolled to its end, while mode 1 (more to load) is on.
 */
public class PullRefresh extends RecyclerView.OnScrollListener {
    private Runnable listener;
    /**
     * 1 means armed; any other value stops the callback.
     */
    private int mode = 1;

    public void setOnRefreshListener(Runnable listener) {
        this.listener = listener;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Only downward scrolls on a LinearLayoutManager with a listener set can fire.
        if (dy <= 0 || mode != 1 || listener == null || !(manager instanceof LinearLayoutManager)) {
            return;
        }
        // With 20 items, last visible position 19 meets 20 - 1 and fires; 18 does not.
        if (((LinearLayoutManager) manager).findLastVisibleItemPosition() >= manager.getItemCount() - 1) {
            // Disarms before running, so scroll events during the load cannot fire the callback
            // again.
            mode = 0;
            listener.run();
        }
    }
}
