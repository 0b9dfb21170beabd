package app.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A screen's title bar: a title over a one-pixel divider.
 */
public class ToolbarView extends FrameLayout {
    private final TextView titleView;
    private final android.view.View divider;

    public ToolbarView(Context context) {
        super(context);
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        titleView = new TextView(context);
        titleView.setTextSize(18);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setPadding(padding, padding, padding, padding);
        addView(titleView, new LayoutParams(-1, -2));
        divider = new android.view.View(context);
        addView(divider, new LayoutParams(-1, 1, Gravity.BOTTOM));
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public CharSequence getTitle() {
        return titleView.getText();
    }

    public void setContentColor(int color) {
        titleView.setTextColor(color);
    }

    public void setDividerColor(int color) {
        divider.setBackgroundColor(color);
    }
}
