package app.url.util;

import android.widget.ImageView;
import android.view.View;

/**
 * Scrolling styles of the app's lists and scroll views.
 */
public class ScrollUtils {

    public static void disableOverScroll(View view) {
        view.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    public static void setImageTint(ImageView view, int color) {
        view.setImageTintList(android.content.res.ColorStateList.valueOf(color));
    }

    public static void setVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
