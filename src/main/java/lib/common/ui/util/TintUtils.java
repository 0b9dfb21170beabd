/*
 * Tints drawables in place and resolves theme colours by delegating to ThemeUtils.
 */
package lib.common.ui.util;

import android.graphics.drawable.Drawable;

/**
 * Colours drawables.
 */
public class TintUtils {

    public static Drawable tint(Drawable drawable, int color) {
        // A null drawable is returned unchanged, so callers can pass a lookup result straight
        // through.
        if (drawable != null) {
            drawable.setTint(color);
        }
        return drawable;
    }

    /** The colour a theme attribute gives. */
    public static int getAttrColor(android.content.Context context, int attr) {
        return ThemeUtils.resolveColor(context, attr);
    }
}
