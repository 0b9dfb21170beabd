/*
 * A RecyclerView decoration that draws group headers. For each row, getItemOffsets asks the
 * ItemInfo lookup whether the row starts a group and reserves a band above it if so. onDraw then
 * writes the group title into that band for every visible header row. Both steps call the lookup
 * with adapter positions, so it must give an ItemInfo for every position.
 */
package d.g.g.h.j;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.function.IntFunction;

import d.g.g.h.ItemInfo;
import lib.common.ui.util.FocusUtils;

/**
 * Draws a group's header text above the first row of the group.
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {
    /**
     * Maps an adapter position to its ItemInfo; it must not return null for a bound row.
     */
    private final IntFunction<ItemInfo> infos;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Height of the band above a header row, 32 dp.
     */
    private final int height;
    private final int padding;

    public StickyHeaderDecoration(Context context, IntFunction<ItemInfo> infos) {
        this.infos = infos;
        this.height = FocusUtils.dp(context, 32);
        this.padding = FocusUtils.dp(context, 16);
        paint.setTextSize(FocusUtils.dp(context, 13));
        // Default text colour, which setHeaderColor replaces.
        paint.setColor(0xFF5F6368);
    }

    public void setHeaderColor(int color) {
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Rows with no adapter position get no band, so a row leaving the list does not jump.
        outRect.top = position != RecyclerView.NO_POSITION && infos.apply(position).isHeader() ? height : 0;
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // onDraw paints under the children, so the text appears only in the uncovered band.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // Skips children with no adapter position, such as rows animating out.
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            ItemInfo info = infos.apply(position);
            if (info.isHeader() && info.getTitle() != null) {
                // The baseline sits a third of the band above the row's top. With a band of 96 px
                // and the row top at 400, the baseline is at 368, inside the band from 304 to 400.
                canvas.drawText(info.getTitle(), padding, child.getTop() - height / 3f, paint);
            }
        }
    }
}
