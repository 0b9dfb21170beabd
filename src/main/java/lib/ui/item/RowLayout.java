/*
 * Moves the title and summary views of a RowBinder row, along with its padding, into a vertical
 * LinearLayout of its own.
 */
package lib.ui.item;

import android.content.Context;
import android.widget.LinearLayout;

import core.ui.rows.RowBinder;

/** A list row: a title and a secondary text below it. */
public class RowLayout extends LinearLayout {
    public static final int TITLE_ID = RowBinder.TITLE_ID;
    public static final int SUMMARY_ID = RowBinder.SUMMARY_ID;

    public RowLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LinearLayout row = RowBinder.createRow(context);
        setPadding(row.getPaddingLeft(), row.getPaddingTop(), row.getPaddingRight(), row.getPaddingBottom());
        // Always takes child 0 because each removal shifts the rest down. Each child must leave
        // its old parent before addView, since Android refuses a view that still has one.
        while (row.getChildCount() > 0) {
            android.view.View child = row.getChildAt(0);
            row.removeViewAt(0);
            addView(child);
        }
    }
}
