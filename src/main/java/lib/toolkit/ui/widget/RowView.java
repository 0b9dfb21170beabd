/*
 * Builds a horizontal row in code from an icon, a title and a check box, each with a fixed id so
 * binders can find it.
 */
package lib.toolkit.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A list row: icon, title and check box, found by the ids ICON, TITLE and CHECK. */
public class RowView extends LinearLayout {
    /**
     * Generated once at class load, so every RowView shares these ids and they never clash with
     * other generated ids.
     */
    public static final int ICON = View.generateViewId();
    public static final int TITLE = View.generateViewId();
    public static final int CHECK = View.generateViewId();

    public RowView(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        ImageView icon = new ImageView(context);
        icon.setId(ICON);
        addView(icon, new LayoutParams(-2, -2));
        TextView title = new TextView(context);
        title.setId(TITLE);
        // Width 0 with weight 1 lets the title take all the space the icon and check box leave,
        // which pushes the check box to the end.
        addView(title, new LayoutParams(0, -2, 1));
        CheckBox check = new CheckBox(context);
        check.setId(CHECK);
        addView(check, new LayoutParams(-2, -2));
    }
}
