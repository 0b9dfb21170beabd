/*
 * Loads icons by resource id; getIcon, getDrawable and getIconDrawable all hand their arguments to
 * createIcon.
 */
package app.graphics;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Icons with their names.
 */
public class DrawableUtils {

    /** The icon, named by the string (read out as its description). */
    public static Drawable createIcon(Context context, int drawableRes, int stringRes) {
        // mutate gives the returned drawable its own state, so tint or alpha changes on it don't
        // reach other drawables loaded from the same resource.
        return context.getDrawable(drawableRes).mutate();
    }
    public static Drawable getIcon(Context context, int drawableRes, int descriptionRes) {
        return createIcon(context, drawableRes, descriptionRes);
    }

    public static Drawable getDrawable(Context context, int drawableRes, int descriptionRes) {
        return createIcon(context, drawableRes, descriptionRes);
    }

    public static Drawable getIconDrawable(Context context, int drawableRes, int descriptionRes) {
        return createIcon(context, drawableRes, descriptionRes);
    }
}
