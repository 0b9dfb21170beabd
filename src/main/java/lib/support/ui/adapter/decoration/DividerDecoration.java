/*
 * Draws, in onDraw and so beneath the rows, a line along the top edge of each visible row whose
 * entry opens a section; entries maps an adapter position to its ItemEntry.
 */
package lib.support.ui.adapter.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.function.IntFunction;

import lib.support.ui.adapter.ItemEntry;

/** A thin line above each row that opens a section. */
public class DividerDecoration extends RecyclerView.ItemDecoration {
    private final IntFunction<ItemEntry> entries;
    private final Paint paint = new Paint();

    public DividerDecoration(Context context, IntFunction<ItemEntry> entries) {
        this.entries = entries;
        // Stroke width equals density, which is one dp: 2.75 pixels on a screen of density 2.75.
        paint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // position > 0 skips the first row, which needs no line above it, and -1 for children
            // being removed.
            if (position > 0 && entries.apply(position).hasHeader()) {
                canvas.drawLine(child.getLeft(), child.getTop(), child.getRight(), child.getTop(), paint);
            }
        }
    }
}
