/*
 * Sets the tint on the drawable passed in; nothing is copied or mutated first.
 */
package toolkit.lib.ui.util;

import android.graphics.drawable.Drawable;

/**
 * Colours a drawable in place.
 */
public class DrawableTinter {

    public static void tint(Drawable drawable, int color) {
        drawable.setTint(color);
    }
}
