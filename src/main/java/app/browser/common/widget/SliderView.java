/*
 * Draws a grey dot at one progress value before the normal SeekBar drawing, so the track and thumb
 * paint over it.
 */
package app.browser.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.SeekBar;

/**
 * A SeekBar that marks one position on its track (such as the default value).
 */
public class SliderView extends SeekBar {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 means no mark; setHighlightProgress redraws at once.
     */
    private int highlightProgress = -1;

    public SliderView(Context context) {
        super(context);
        paint.setColor(0xFF9AA0A6);
    }

    public void setHighlightProgress(int progress) {
        highlightProgress = progress;
        invalidate();
    }

    public int getHighlightProgress() {
        return highlightProgress;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        if (highlightProgress >= 0 && getMax() > 0) {
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            // Maps progress to x across the padded width: with width 200, max 100 and progress 50,
            // x is the left padding plus 100.
            float x = getPaddingLeft() + width * highlightProgress / (float) getMax();
            canvas.drawCircle(x, getHeight() / 2f, getHeight() / 8f, paint);
        }
        super.onDraw(canvas);
    }
}
