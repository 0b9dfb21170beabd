/*
 * Selects list rows by dragging. A long-press handler calls setActive with the start row. While
 * active, the RecyclerView hands every touch here. Each move selects all selectable rows between
 * the start row and the row under the finger. Up or cancel ends the drag and tells the
 * StateListener.
 */
package app.files.common.drag;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Drag selection: after a long press, sliding over rows selects every row from the start one. */
public class DragSelector implements RecyclerView.OnItemTouchListener {
    public interface StateListener {
        void onDraggingChanged(boolean dragging);

        void onScrollingChanged(boolean scrolling);
    }

    private final DragSelectCallback callback;
    private StateListener listener;
    private int hotspotOffset;
    private boolean active;
    /**
     * start is the row the drag began on and last is the most recent row under the finger. Both
     * are NO_POSITION when idle.
     */
    private int start = RecyclerView.NO_POSITION;
    private int last = RecyclerView.NO_POSITION;

    public DragSelector(Context context, DragSelectCallback callback) {
        this.callback = callback;
    }

    /** Moves the point a row is found under sideways (so the finger does not hide it). */
    public void setHotspotOffset(int offset) {
        hotspotOffset = offset;
    }

    public void setStateListener(StateListener listener) {
        this.listener = listener;
    }

    /**
     * Called with true and the long-pressed row to begin, and with false and NO_POSITION to end.
     * The start row is selected at once if it is selectable.
     */
    public void setActive(boolean active, int position) {
        this.active = active;
        start = last = position;
        if (active && callback.isSelectable(position)) {
            callback.setSelected(position, true);
        }
        if (listener != null) {
            listener.onDraggingChanged(active);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Claiming every event while active keeps the list from scrolling and sends all moves to
        // onTouchEvent.
        return active;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_UP || e.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            setActive(false, RecyclerView.NO_POSITION);
            return;
        }
        // The hotspot offset shifts the probe point sideways before the row is looked up.
        View child = rv.findChildViewUnder(e.getX() + hotspotOffset, e.getY());
        int position = child == null ? RecyclerView.NO_POSITION : rv.getChildAdapterPosition(child);
        // Moves that stay over the same row, or fall between rows, do nothing.
        if (position == RecyclerView.NO_POSITION || position == last) {
            return;
        }
        last = position;
        // Selection only grows: every row from the start to the current row is selected. For
        // example, starting at 3 and moving to 7 selects 3..7; moving back to 5 leaves 6 and 7
        // selected.
        for (int i = Math.min(start, position); i <= Math.max(start, position); i++) {
            if (callback.isSelectable(i) && !callback.isSelected(i)) {
                callback.setSelected(i, true);
            }
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
