/*
 * Keeps one tint colour and one size for the compound drawables. refresh reapplies both whenever
 * either changes or new drawables are set with intrinsic bounds, so the start, top, end and bottom
 * drawables always share them.
 */
package lib.common.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

/**
 * A text view whose compound drawables take one tint and one size.
 */
public class TintTextView extends TextView {
    private int drawableTint;
    /**
     * Stays false until setDrawableTint is called, so the drawables keep their own colours before
     * that.
     */
    private boolean tinted;
    private int drawableWidth;
    private int drawableHeight;

    public TintTextView(Context context) {
        super(context);
    }

    public TintTextView(Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawableTint(int color) {
        drawableTint = color;
        tinted = true;
        refresh();
    }

    public void setDrawableSize(float width, float height) {
        // Floats are rounded to whole pixels; for example, 23.6 becomes 24.
        drawableWidth = Math.round(width);
        drawableHeight = Math.round(height);
        refresh();
    }

    @Override
    public void setCompoundDrawablesRelativeWithIntrinsicBounds(Drawable start, Drawable top, Drawable end, Drawable bottom) {
        super.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom);
        refresh();
    }

    private void refresh() {
        Drawable[] drawables = getCompoundDrawablesRelative();
        for (Drawable d : drawables) {
            if (d == null) {
                continue;
            }
            if (tinted) {
                // mutate gives this drawable its own state, so the tint does not reach other users
                // of the same drawable resource.
                d.mutate().setTint(drawableTint);
            }
            // The size applies only once a positive width is set; the height is used as given.
            if (drawableWidth > 0) {
                d.setBounds(0, 0, drawableWidth, drawableHeight);
            }
        }
        // Setting the drawables again makes the view lay them out with the new bounds.
        super.setCompoundDrawablesRelative(drawables[0], drawables[1], drawables[2], drawables[3]);
    }
}
