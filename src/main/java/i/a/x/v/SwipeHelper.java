/*
 * Adapts the generic drag-select touch listener to the history list's names. The constructor wraps
 * a SwipeDelegate in a DragSelectCallback, and setCallback turns a Callback into the listener's
 * state listener. setThreshold and setSelected forward to the hotspot offset and to
 * startDragSelection. No state is kept here; all of it lives in the parent listener.
 */
package i.a.x.v;

import android.content.Context;

import app.browser.common.dragselect.DragSelectCallback;
import app.browser.common.dragselect.DragSelectTouchListener;

/**
 * {@link DragSelectTouchListener} under the names the history list uses.
 */
public class SwipeHelper extends DragSelectTouchListener {

    /**
     * Both methods receive the active flag of the state change that the listener reports.
     */
    public interface Callback {
        void onSwipeStateChanged(boolean active);

        void onSwipeCanceled(boolean active);
    }

    public SwipeHelper(Context context, SwipeDelegate delegate) {
        super(context, new DragSelectCallback() {
            @Override
            public void setSelected(int position, boolean selected) {
                delegate.onSwipeSelect(position, selected);
            }

            @Override
            public boolean isSelected(int position) {
                return delegate.isSwipeSelected(position);
            }

            @Override
            public boolean isSelectable(int position) {
                return delegate.canSwipe(position);
            }
        });
    }

    /**
     * The offset is passed unchanged as the hotspot offset.
     */
    public void setThreshold(int offset) {
        setHotspotOffset(offset);
    }

    public void setCallback(Callback callback) {
        // Drag-select state changes go to onSwipeStateChanged, and auto-scroll state changes go to
        // onSwipeCanceled.
        setStateListener(new StateListener() {
            @Override
            public void onDragSelectChanged(boolean active) {
                callback.onSwipeStateChanged(active);
            }

            @Override
            public void onAutoScrollChanged(boolean active) {
                callback.onSwipeCanceled(active);
            }
        });
    }

    public void setSelected(boolean select, int position) {
        startDragSelection(select, position);
    }
}
