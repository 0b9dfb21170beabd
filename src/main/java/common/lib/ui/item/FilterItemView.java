/*
 * Builds a padded row of a check box, then a vertical title and summary block that takes the
 * remaining width; binding code finds the parts through the three public ids.
 */
package common.lib.ui.item;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import lib.common.ui.util.FocusUtils;

/**
 * A check row: check box, title and summary.
 */
public class FilterItemView extends LinearLayout {
    /**
     * Generated once when the class loads, so they stay fixed, and apart from other generated ids,
     * for the life of the process.
     */
    public static final int ID_CHECK = View.generateViewId();
    public static final int ID_TITLE = View.generateViewId();
    public static final int ID_SUMMARY = View.generateViewId();

    public FilterItemView(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = FocusUtils.dpToPx(context, 12);
        setPadding(pad, pad, pad, pad);
        CheckBox check = new CheckBox(context);
        check.setId(ID_CHECK);
        // The box takes neither taps nor focus, so both go to the row and its own click handling.
        check.setClickable(false);
        check.setFocusable(false);
        addView(check);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        TextView title = new TextView(context);
        title.setId(ID_TITLE);
        title.setTextSize(16);
        TextView summary = new TextView(context);
        summary.setId(ID_SUMMARY);
        texts.addView(title);
        texts.addView(summary);
        addView(texts, new LayoutParams(0, -2, 1));
    }
}
