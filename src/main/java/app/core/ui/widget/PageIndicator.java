/*
 * Draws page dots with a fixed 6dp diameter. Each dot gets a slot two diameters wide, so the width
 * is count times 12dp and the height is one diameter.
 */
package app.core.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import lib.common.ui.util.FocusUtils;

/**
 * A row of dots, one per page, the current one solid; nothing shows for a single page.
 */
public class PageIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int dot;
    private int count;
    private int current;

    public PageIndicator(Context context) {
        super(context);
        dot = FocusUtils.dp2px(context, 6);
        paint.setColor(0xFF757575);
    }

    public void setIndicatorItemCount(int count) {
        this.count = count;
        requestLayout();
        invalidate();
    }

    public void setCurrentIndex(int index) {
        // Clamps the index to the valid range: with five pages, 9 becomes 4 and -1 becomes 0, and
        // with no pages it becomes 0. Set the count first, because changing it later does not
        // re-clamp this index.
        current = Math.max(0, Math.min(index, count - 1));
        invalidate();
    }

    public int getCurrentIndex() {
        return current;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int shown = count > 1 ? count : 0;
        setMeasuredDimension(shown * dot * 2, shown > 0 ? dot : 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (count < 2) {
            return;
        }
        for (int i = 0; i < count; i++) {
            paint.setAlpha(i == current ? 255 : 80);
            // Dot i is centred (2i+1) diameters from the left edge and half a diameter down.
            canvas.drawCircle(dot * (2 * i + 1), dot / 2f, dot / 2f, paint);
        }
    }
}
