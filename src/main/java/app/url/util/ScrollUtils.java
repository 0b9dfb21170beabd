package app.url.util;

import android.view.View;

/**
 * Scrolling styles of the app's lists and scroll views.
 */
public class ScrollUtils {

    public static void disableOverScroll(View view) {
        view.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    /** Whether the text field scrolls its own text (else the page around it scrolls). */
    public static void setScrollable(android.widget.EditText editText, boolean scrollable) {
        editText.setVerticalScrollBarEnabled(scrollable);
    }
}
