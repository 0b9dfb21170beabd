/*
 * Builds the row in code as a horizontal line of three vertically centered children, tagged with
 * ids made once per process by View.generateViewId so binders can find them.
 */
package lib.support.ui.items;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import lib.common.ui.util.FocusUtils;

/**
 * A choice row: a radio button, the name and a detail view.
 */
public class EngineRowView extends LinearLayout {
    public static final int CHECKED_ID = View.generateViewId();
    public static final int SUBTITLE_ID = View.generateViewId();
    public static final int ENABLED_ID = View.generateViewId();

    public EngineRowView(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = FocusUtils.dpToPx(context, 12);
        setPadding(pad, pad, pad, pad);
        RadioButton radio = new RadioButton(context);
        radio.setId(CHECKED_ID);
        // Neither clickable nor focusable, so taps and focus go to the row itself.
        radio.setClickable(false);
        radio.setFocusable(false);
        addView(radio);
        TextView name = new TextView(context);
        name.setId(SUBTITLE_ID);
        name.setTextSize(16);
        // Width 0 with weight 1 lets the name take all space left beside the radio.
        addView(name, new LayoutParams(0, -2, 1));
        View detail = new View(context);
        detail.setId(ENABLED_ID);
        // At 0 by 0 this view takes no space.
        addView(detail, new LayoutParams(0, 0));
    }
}
