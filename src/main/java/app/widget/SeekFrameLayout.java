/*
 * Takes a sideways drag away from its children once interception is on and the finger has moved
 * past a tenth of the width. When the finger lifts, it reports the drag as a fraction of the
 * width.
 */
package app.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A frame that turns a sideways swipe across it into a position from -1 (full width left) to 1
 * (full width right) and reports it when the finger lifts.
 */
public class SeekFrameLayout extends FrameLayout {
    private boolean intercept;
    private float downX;
    private boolean swiping;
    private OnSeekListener listener;

    public interface OnSeekListener {
        void onSeek(float position, boolean fromUser);
    }

    public SeekFrameLayout(Context context) {
        super(context);
    }

    public void setInterceptTouchEvent(boolean intercept) {
        this.intercept = intercept;
    }

    public void setOnSeekListener(OnSeekListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Each new touch resets the start point and the swipe state.
            downX = event.getX();
            swiping = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && intercept
                && Math.abs(event.getX() - downX) > getWidth() / 10f) {
            // Example: at width 1000 the finger must move more than 100 px sideways; from then on
            // the gesture comes to onTouchEvent.
            swiping = true;
        }
        return swiping;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && listener != null && getWidth() > 0) {
            // A touch down at 200 and up at 700 on width 1000 reports 0.5; the value is not
            // clamped.
            listener.onSeek((event.getX() - downX) / getWidth(), true);
            swiping = false;
        }
        // Returns true so this view keeps receiving the gesture up to ACTION_UP.
        return true;
    }
}
