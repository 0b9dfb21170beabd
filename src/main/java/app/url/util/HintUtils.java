package app.url.util;

import lib.base.ui.toolbar.TitleBar;

/**
 * Sets a screen's title in its top bar.
 */
public class HintUtils {

    public static void setTitle(TitleBar toolbar, int titleRes) {
        toolbar.setTitle(titleRes);
    }
}
