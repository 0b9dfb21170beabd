/*
 * Clamps the height the list reports while measuring, so the list wraps its rows but stays within
 * the set bounds.
 */
package mark.via.common.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/** A vertical list whose height follows its rows, kept between a minimum and a maximum (pixels). */
public class SizedLinearLayoutManager extends LinearLayoutManager {
    private int maxHeight = Integer.MAX_VALUE;
    private int minHeight;

    public SizedLinearLayoutManager(Context context) {
        super(context);
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public void setMinHeight(int minHeight) {
        this.minHeight = minHeight;
    }

    @Override
    public void setMeasuredDimension(int widthSize, int heightSize) {
        // If the minimum exceeds the maximum the minimum wins: min 200, max 100 gives 200. With
        // the defaults (0 and Integer.MAX_VALUE) a height of 500 passes through unchanged.
        super.setMeasuredDimension(widthSize, Math.max(minHeight, Math.min(heightSize, maxHeight)));
    }
}
