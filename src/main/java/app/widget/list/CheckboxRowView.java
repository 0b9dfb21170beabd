/*
 * Lays out a text block from RowBinder.createRow that takes the free width, followed by a checkbox
 * sized to its content.
 */
package app.widget.list;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import core.ui.rows.RowBinder;

/** A row of a title and summary with a checkbox at its end. */
public class CheckboxRowView extends LinearLayout {
    /**
     * The ids are RowBinder's own, so code that binds RowBinder rows finds this row's title,
     * summary and checkbox too.
     */
    public static final int TITLE_ID = RowBinder.TITLE_ID;
    public static final int SUMMARY_ID = RowBinder.SUMMARY_ID;
    public static final int CHECKBOX_ID = RowBinder.CHECKBOX_ID;

    public CheckboxRowView(Context context) {
        super(context);
        LinearLayout text = RowBinder.createRow(context);
        addView(text, new LayoutParams(0, -2, 1));
        CheckBox box = new CheckBox(context);
        box.setId(CHECKBOX_ID);
        addView(box, new LayoutParams(-2, -2));
    }
}
