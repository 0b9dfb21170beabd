/*
 * Watches touches before the page's children get them. A press near the left edge arms a swipe,
 * and a long enough move to the right on release calls the activity's back handling. When the
 * gesture is off, nothing is intercepted.
 */
package dev.kit.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/** Holds a page; a swipe to the right from its left edge goes back (while the gesture is on). */
public class GestureLayout extends FrameLayout {
    private boolean gestureEnabled = true;
    private float downX = -1;

    public GestureLayout(Context context) {
        super(context);
    }

    public void setGestureEnabled(boolean enabled) {
        gestureEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!gestureEnabled) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Only a press within the left tenth of the width arms the swipe; elsewhere downX is
            // -1.
            downX = ev.getX() < getWidth() / 10f ? ev.getX() : -1;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && downX >= 0 && ev.getX() - downX > getWidth() / 3f
                && getContext() instanceof Activity) {
            ((Activity) getContext()).onBackPressed();
            // Reached on release when the press was armed and moved right by more than a third of
            // the width. Example: with width 1000, a press at x 50 must lift beyond about x 383.
            // Returning true takes the up event from the child.
            return true;
        }
        // Down and move events are never intercepted, so children keep receiving the touch until
        // release.
        return false;
    }
}
