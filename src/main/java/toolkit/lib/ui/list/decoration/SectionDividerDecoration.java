/*
 * Reserves space above section-start rows and one pixel below every row, then draws into that
 * space under the rows. For each adapter position it asks the given function for a SectionItem, so
 * the function must answer for every position. Labels and dividers share one paint, so setColor
 * changes both.
 */
package toolkit.lib.ui.list.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.function.IntFunction;

import lib.common.ui.util.FocusUtils;
import toolkit.lib.ui.list.SectionItem;

/**
 * Draws each section's label above its first row and a divider under rows inside a section.
 */
public class SectionDividerDecoration extends RecyclerView.ItemDecoration {
    private final IntFunction<SectionItem> sections;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int headerHeight;

    public SectionDividerDecoration(Context context, IntFunction<SectionItem> sections) {
        this.sections = sections;
        // The header height also positions the label: half of it indents the text, a third of it
        // lifts the baseline above the row.
        headerHeight = FocusUtils.dp2px(context, 32);
        paint.setTextSize(FocusUtils.dp2px(context, 13));
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int pos = parent.getChildAdapterPosition(view);
        // Example: a section start with a 32 dp header gets 32 dp above it; every row gets 1 px
        // below it, even a section end where no line is drawn. A row with NO_POSITION gets no
        // header space.
        outRect.set(0, pos != RecyclerView.NO_POSITION && sections.apply(pos).isSectionStart() ? headerHeight : 0, 0, 1);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Only attached children are visited, so rows off screen cost nothing.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int pos = parent.getChildAdapterPosition(child);
            if (pos == RecyclerView.NO_POSITION) {
                continue;
            }
            SectionItem item = sections.apply(pos);
            if (item.isSectionStart()) {
                // x is the child's left padding plus half the header height, measured from the
                // list's left edge, not from the child's own left.
                canvas.drawText(item.getLabel(), child.getPaddingLeft() + headerHeight / 2f, child.getTop() - headerHeight / 3f, paint);
            }
            if (!item.isSectionEnd()) {
                // Drawn with the label paint at its default stroke width, along the child's bottom
                // edge inside the 1 px gap.
                canvas.drawLine(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom(), paint);
            }
        }
    }
}
