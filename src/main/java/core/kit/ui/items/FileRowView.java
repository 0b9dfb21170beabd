/*
 * Builds in code a list-file row of three single-line texts in a RelativeLayout. The detail is
 * pinned to the end and centred vertically. The title and the line under it both stop at the
 * detail's start, so long text never runs under it. Binders find the texts through the three
 * static ids.
 */
package core.kit.ui.items;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.browser.common.style.AnimationUtils;
import lib.common.ui.util.FocusUtils;

/**
 * A list-file row: the name, a line below it, and a detail at the end.
 */
public class FileRowView extends RelativeLayout {
    /**
     * The ids are generated once when the class loads and are shared by every row, which works
     * because each row looks them up only among its own children.
     */
    public static final int titleId = View.generateViewId();
    public static final int subtitleId = View.generateViewId();
    public static final int detailId = View.generateViewId();

    public FileRowView(Context context) {
        super(context);
        // 16 dp on the sides and half that above and below; at density 3 that is 48 px and 24 px.
        int padding = FocusUtils.dpToPx(context, 16);
        setPadding(padding, padding / 2, padding, padding / 2);
        TextView detail = text(context, detailId, 13, AnimationUtils.getHintColor(context));
        // -2 is WRAP_CONTENT; the -1 widths below are MATCH_PARENT.
        LayoutParams detailParams = new LayoutParams(-2, -2);
        detailParams.addRule(ALIGN_PARENT_END);
        detailParams.addRule(CENTER_VERTICAL);
        addView(detail, detailParams);
        LayoutParams titleParams = new LayoutParams(-1, -2);
        // The title fills the width but ends where the detail starts.
        titleParams.addRule(START_OF, detailId);
        addView(text(context, titleId, 16, AnimationUtils.getTextColor(context)), titleParams);
        LayoutParams subtitleParams = new LayoutParams(-1, -2);
        // The second line sits under the title and keeps the same end bound.
        subtitleParams.addRule(BELOW, titleId);
        subtitleParams.addRule(START_OF, detailId);
        addView(text(context, subtitleId, 13, AnimationUtils.getHintColor(context)), subtitleParams);
    }

    /**
     * Builds one single-line text with the given id, size in sp and colour.
     */
    private static TextView text(Context context, int id, int sp, int color) {
        TextView view = new TextView(context);
        view.setId(id);
        view.setSingleLine(true);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        return view;
    }
}
