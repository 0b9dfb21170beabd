package app.url.util;

import android.view.View;

/**
 * Scrolling styles of the app's lists and scroll views.
 */
public class ScrollUtils {

    public static void disableOverScroll(View view) {
        view.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    /** Page views keep their scroll bars inside the page while they are set up. */
    public static void prepare(View view) {
        view.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    }

    public static void finish(View view) {
        view.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
    }
}
