package app.url.util;

import app.widget.ToolbarView;

/**
 * Titles of screens.
 */
public class HintUtils {

    public static void setTitle(ToolbarView toolbar, int titleRes) {
        toolbar.setTitle(toolbar.getContext().getString(titleRes));
    }
}
