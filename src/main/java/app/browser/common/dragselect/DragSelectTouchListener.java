/*
 * Turns a long press into a range selection. The caller calls startDragSelection, and from then on
 * onInterceptTouchEvent claims every touch for this listener. onTouchEvent then scrolls near the
 * list's edges and re-marks rows between the anchor row and the row under the finger, until the
 * finger lifts or the gesture is cancelled. The start and last fields carry the anchor and the
 * previous row from one move event to the next. A StateListener, when set, hears when the drag
 * starts and ends.
 */
package app.browser.common.dragselect;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Selects (or deselects) the rows a finger passes over after startDragSelection, from the start
 * row to the row under the finger; scrolls the list when the finger nears its top or bottom.
 */
public class DragSelectTouchListener implements RecyclerView.OnItemTouchListener {

    public interface StateListener {
        void onDragSelectChanged(boolean active);

        void onAutoScrollChanged(boolean active);
    }

    private final DragSelectCallback callback;
    /**
     * 56 dp in pixels, for example 168 px at density 3. It is the depth of each edge zone, and a
     * quarter of it (42 px there) is the scroll step per move event.
     */
    private final int hotspotHeight;
    /**
     * Extra pixels added to the top zone only; the bottom zone is measured from the list's height
     * alone.
     */
    private int hotspotOffset;
    private StateListener stateListener;
    private boolean active;
    /**
     * True when rows inside the range are being selected, false when they are being deselected.
     */
    private boolean selecting;
    /**
     * start is the anchor row and last is the row under the finger at the previous move; both are
     * NO_POSITION until the first drag starts.
     */
    private int start = RecyclerView.NO_POSITION;
    private int last = RecyclerView.NO_POSITION;

    public DragSelectTouchListener(Context context, DragSelectCallback callback) {
        this.callback = callback;
        this.hotspotHeight = (int) (56 * context.getResources().getDisplayMetrics().density);
    }

    public void setHotspotOffset(int offset) {
        hotspotOffset = offset;
    }

    public void setStateListener(StateListener listener) {
        stateListener = listener;
    }

    /** Starts selecting (true) or deselecting from the row at the position. */
    public void startDragSelection(boolean select, int position) {
        // A row that cannot be selected never starts a drag, so active stays false and touches
        // reach the list as usual.
        if (!callback.isSelectable(position)) {
            return;
        }
        active = true;
        selecting = select;
        start = last = position;
        callback.setSelected(position, select);
        if (stateListener != null) {
            stateListener.onDragSelectChanged(true);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // While a drag is active, every event goes to onTouchEvent, so the list itself does not
        // scroll or click under the finger.
        return active;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        if (!active) {
            return;
        }
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Lifting or cancelling ends the drag but keeps the selections made; start and last
            // keep their values until the next startDragSelection.
            active = false;
            if (stateListener != null) {
                stateListener.onDragSelectChanged(false);
            }
            return;
        }
        float y = e.getY();
        // At density 3 the top zone is y below 168 + offset and the bottom zone is the last 168
        // px; each move event there scrolls 42 px toward that edge.
        if (y < hotspotHeight + hotspotOffset) {
            rv.scrollBy(0, -hotspotHeight / 4);
        } else if (y > rv.getHeight() - hotspotHeight) {
            rv.scrollBy(0, hotspotHeight / 4);
        }
        View child = rv.findChildViewUnder(e.getX(), y);
        int position = child == null ? RecyclerView.NO_POSITION : rv.getChildAdapterPosition(child);
        // Moves over a gap between rows, or within the row already handled, change nothing.
        if (position == RecyclerView.NO_POSITION || position == last) {
            return;
        }
        // from..to spans both the old range (start..last) and the new one (start..position), so
        // rows the finger has moved back off are reverted. Example: selecting with start 5, last
        // 9, finger now on 7 gives from 5, to 9, low 5, high 7; rows 5 to 7 are selected and rows
        // 8 and 9 are deselected.
        int from = Math.min(start, Math.min(last, position));
        int to = Math.max(start, Math.max(last, position));
        int low = Math.min(start, position);
        int high = Math.max(start, position);
        for (int i = from; i <= to; i++) {
            if (callback.isSelectable(i)) {
                boolean inRange = i >= low && i <= high;
                // Rows inside low..high get the drag's state and rows outside get the opposite,
                // whatever state they had before the drag.
                callback.setSelected(i, inRange == selecting);
            }
        }
        last = position;
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
