/*
 * Resolves a theme attribute to a colour in resolveColor; the other methods are other names for
 * it.
 */
package lib.common.ui.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * Theme attribute look-ups.
 */
public class ThemeUtils {

    public static int resolveColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        // resolveRefs is true, so a chain of references ends at the final value. An attribute
        // absent from the theme gives 0, the same int as fully transparent black.
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return 0;
        }
        // A non-zero resourceId means the attribute points to a colour resource, which getColor
        // loads; otherwise data holds the literal colour.
        return value.resourceId != 0 ? context.getColor(value.resourceId) : value.data;
    }

    public static int getColor(Context context, int attr) {
        return resolveColor(context, attr);
    }

    public static int resolveAttr(Context context, int attr) {
        return resolveColor(context, attr);
    }
    public static int getAttrColor(Context context, int attr) {
        return resolveColor(context, attr);
    }

    public static int getThemeColor(Context context, int attr) {
        return resolveColor(context, attr);
    }
}
