package app.url.util;

import android.view.View;

/**
 * Scrolling styles of the app's lists and scroll views.
 */
public class ScrollUtils {

    public static void disableOverScroll(View view) {
        view.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    /** A slider in the app's style: no over-scroll glow. */
    public static void setup(android.widget.SeekBar seekBar) {
        disableOverScroll(seekBar);
    }
}
