/*
 * Builds a horizontal bar holding one title that fills the free width, with actions added through
 * addItem, and draws an optional one-pixel divider along its bottom edge. The divider colour lives
 * in dividerPaint: setDividerColor stores it and invalidates, and dispatchDraw reads it after the
 * children are drawn.
 */
package app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import lib.common.ui.util.FocusUtils;

/**
 * A screen's title bar: a title in a row; {@link lib.ui.kit.bar.TitleBar} adds the actions.
 */
public class ToolbarView extends LinearLayout {
    protected final TextView titleView;
    private final Paint dividerPaint = new Paint();

    public ToolbarView(Context context) {
        super(context);
        // A Paint starts out opaque black, so without this reset every new bar would draw a black
        // divider; 0 is the off value that dispatchDraw tests.
        dividerPaint.setColor(0);
        setWillNotDraw(false);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = FocusUtils.dpToPx(context, 12);
        setPadding(pad, pad, pad, pad);
        titleView = new TextView(context);
        titleView.setTextSize(18);
        // Width 0 with weight 1 gives the title all the width that later action views leave free;
        // -2 is WRAP_CONTENT height.
        addView(titleView, new LayoutParams(0, -2, 1));
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public CharSequence getTitle() {
        return titleView.getText();
    }

    public void setContentColor(int color) {
        titleView.setTextColor(color);
    }

    /** The colour of the one-pixel line under the bar; transparent (the default) draws none. */
    public void setDividerColor(int color) {
        dividerPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after super so the line lies over any child reaching the bottom; only a colour int
        // of exactly 0 skips it.
        if (dividerPaint.getColor() != 0) {
            canvas.drawRect(0, getHeight() - 1, getWidth(), getHeight(), dividerPaint);
        }
    }

    /** An action of the bar (a {@link lib.ui.kit.bar.TitleBar.Action}) under the name some screens use. */
    public static class Item extends lib.ui.kit.bar.TitleBar.Action {
        public Item(int id, int order, Object icon, String title) {
            super(id, order, icon, title);
        }
    }

    /**
     * Works only on a bar that is a TitleBar; on a plain ToolbarView the cast throws
     * ClassCastException.
     */
    public void addItem(lib.ui.kit.bar.TitleBar.Action item, android.view.View.OnClickListener listener) {
        ((lib.ui.kit.bar.TitleBar) this).addAction(item, listener);
    }
}
