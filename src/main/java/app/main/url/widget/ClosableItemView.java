/*
 * A horizontal LinearLayout built in code: a square icon, a text that fills the remaining width
 * and a square close label, all centred vertically. Callers reach the three children through the
 * getters to fill them and to attach click handlers.
 */
package app.main.url.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A list row: an icon, a one-line text and a close button.
 */
public class ClosableItemView extends LinearLayout {
    private final ImageView iconView;
    private final TextView textView;
    private final TextView closeView;

    public ClosableItemView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 48 dp converted to pixels, rounded; e.g. density 2.0 gives 96 px, used for both squares.
        int edge = Math.round(48 * getResources().getDisplayMetrics().density);
        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.CENTER);
        addView(iconView, new LayoutParams(edge, edge));
        textView = new TextView(context);
        textView.setSingleLine(true);
        // Zero width with weight 1 lets the text take all the space the two fixed squares leave.
        addView(textView, new LayoutParams(0, -2, 1));
        closeView = new TextView(context);
        // The multiplication sign ×, drawn at 20 sp, acts as the close mark.
        closeView.setText("\u00d7");
        closeView.setTextSize(20);
        closeView.setGravity(Gravity.CENTER);
        addView(closeView, new LayoutParams(edge, edge));
    }

    public ImageView getIconView() {
        return iconView;
    }

    public TextView getTextView() {
        return textView;
    }

    public View getCloseView() {
        return closeView;
    }
}
