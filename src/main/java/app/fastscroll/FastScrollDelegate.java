/*
 * Draws and drives a fast-scroll thumb for a view that implements FastScrollable. The host view
 * forwards its draw, attach, visibility and touch callbacks here. thumb() computes the thumb's
 * position from the view's scroll range, extent and offset. The thumb shows while attached and
 * either being dragged or within SHOW_MS of the last awakenScrollBars call. A touch that goes down
 * on the thumb starts a drag, which scrolls the view until up or cancel.
 */
package app.fastscroll;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/**
 * A draggable thumb drawn at the right edge of a scrolling view; it shows while the view scrolls
 * and hides a while later.
 */
public class FastScrollDelegate {
    /** The view that the thumb scrolls. */
    public interface FastScrollable {
        int getVerticalScrollRange();

        int getVerticalScrollExtent();

        int getVerticalScrollOffset();

        void handleTouchEvent(MotionEvent e);

        boolean awakenScrollBars();

        FastScrollDelegate getFastScrollDelegate();

        View getFastScrollableView();
    }

    /**
     * How long the thumb stays visible after the last scroll, in milliseconds.
     */
    private static final long SHOW_MS = 1500;
    private final View view;
    private final FastScrollable scrollable;
    /**
     * The thumb's width in pixels. It also sets the minimum thumb length (eight widths) and the
     * touch zone (six widths from the right edge). It stays 0 if the builder's width is never
     * called.
     */
    private final float width;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * An uptime deadline in milliseconds after which the thumb hides, unless a drag is in
     * progress.
     */
    private long visibleUntil;
    private boolean dragging;
    private boolean attached;

    /**
     * The view must implement FastScrollable, otherwise this cast throws ClassCastException.
     */
    FastScrollDelegate(View view, float width) {
        this.view = view;
        this.scrollable = (FastScrollable) view;
        this.width = width;
        paint.setColor(0x99888888);
    }

    private boolean isVisible() {
        return attached && (dragging || SystemClock.uptimeMillis() < visibleUntil);
    }

    /** The thumb's top and height in view pixels, or null when the page does not scroll. */
    private float[] thumb() {
        // For example, with a height of 1000, a range of 4000, an extent of 1000 and an offset of
        // 1500, the length is max(8w, 250). With w=10 the top is (1000-250)*1500/3000 = 375.
        int range = scrollable.getVerticalScrollRange();
        int extent = scrollable.getVerticalScrollExtent();
        int height = view.getHeight();
        // Returns null when the content fits the view or the view has not been laid out; drawing
        // and touch both do nothing then.
        if (range <= extent || height <= 0) return null;
        float length = Math.max(width * 8, height * (float) extent / range);
        float top = (height - length) * scrollable.getVerticalScrollOffset() / (float) (range - extent);
        return new float[]{top, length};
    }

    /**
     * The delayed invalidate makes draw run again after the deadline has passed, and that draw
     * hides the thumb.
     */
    public boolean awakenScrollBars() {
        visibleUntil = SystemClock.uptimeMillis() + SHOW_MS;
        view.postInvalidateDelayed(SHOW_MS);
        return true;
    }

    public void draw(Canvas canvas) {
        float[] t = thumb();
        if (t == null || !isVisible()) return;
        // Adding the view's scroll position places the thumb in the scrolled canvas, so it stays
        // fixed on screen.
        float left = view.getScrollX() + view.getWidth() - width;
        float top = view.getScrollY() + t[0];
        canvas.drawRect(left, top, left + width, top + t[1], paint);
    }

    public void onAttachedToWindow() {
        attached = true;
    }

    public void onDetachedFromWindow() {
        attached = false;
        dragging = false;
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only a down press on a visible thumb is intercepted; other gestures go to the view as
        // usual.
        return ev.getAction() == MotionEvent.ACTION_DOWN && hitsThumb(ev);
    }

    private boolean hitsThumb(MotionEvent ev) {
        float[] t = thumb();
        // The hit zone is six widths wide from the right edge, wider than the drawn thumb, and
        // vertically it matches the thumb's span.
        return t != null && isVisible() && ev.getX() >= view.getWidth() - width * 6
                && ev.getY() >= t[0] && ev.getY() <= t[0] + t[1];
    }

    public boolean onTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN decides whether a drag starts; later move events follow that decision
        // until up or cancel.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) dragging = hitsThumb(ev);
        if (!dragging) return false;
        float[] t = thumb();
        if (t != null) {
            int range = scrollable.getVerticalScrollRange() - scrollable.getVerticalScrollExtent();
            // Centres the thumb under the finger and clamps the fraction to 0..1. For example,
            // with a height of 1000 and a thumb of 250, a finger at y=500 gives (500-125)/750 =
            // 0.5, which scrolls to half the range.
            float fraction = Math.max(0, Math.min(1, (ev.getY() - t[1] / 2) / (view.getHeight() - t[1])));
            view.scrollTo(view.getScrollX(), Math.round(fraction * range));
        }
        // Ending the drag restarts the hide timer, so the thumb fades SHOW_MS after release rather
        // than at once.
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            dragging = false;
            awakenScrollBars();
        }
        view.invalidate();
        return true;
    }

    /**
     * A view that becomes hidden ends any drag, so a later return does not resume a stale drag.
     */
    public void onVisibilityChanged(View changedView, int visibility) {
        if (visibility != View.VISIBLE) dragging = false;
    }

    public void onWindowVisibilityChanged(int visibility) {
        if (visibility != View.VISIBLE) dragging = false;
    }

    public static class FastScrollDelegateBuilder {
        private final View view;
        private float width;

        public FastScrollDelegateBuilder(View view) {
            this.view = view;
        }

        public FastScrollDelegateBuilder width(float width) {
            this.width = width;
            return this;
        }

        public FastScrollDelegate build() {
            return new FastScrollDelegate(view, width);
        }
    }
}
