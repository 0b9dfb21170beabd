/*
 * Static wrapper that sets a view's background drawable.
 */
package lib.ui.util;

import android.graphics.drawable.Drawable;
import android.view.View;

public final class ViewHelper {
    private ViewHelper() {
    }

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}
