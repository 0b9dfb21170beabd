package app.url.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A bar of five buttons, the toolbar buttons whose actions the user assigns.
 */
public class SliderView extends LinearLayout {
    public static final int BUTTON_ID_1 = View.generateViewId();
    public static final int BUTTON_ID_2 = View.generateViewId();
    public static final int BUTTON_ID_3 = View.generateViewId();
    public static final int BUTTON_ID_4 = View.generateViewId();
    public static final int BUTTON_ID_5 = View.generateViewId();

    public SliderView(Context context) {
        super(context);
        int[] ids = {BUTTON_ID_1, BUTTON_ID_2, BUTTON_ID_3, BUTTON_ID_4, BUTTON_ID_5};
        for (int i = 0; i < ids.length; i++) {
            TextView button = new TextView(context);
            button.setId(ids[i]);
            button.setText(String.valueOf(i + 1));
            button.setContentDescription(context.getString(via.mod.R.string.button_n, i + 1));
            button.setGravity(Gravity.CENTER);
            addView(button, new LayoutParams(0, -1, 1));
        }
    }
}
