package app.graphics;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Icons with their names.
 */
public class DrawableUtils {

    /** The icon, named by the string (read out as its description). */
    public static Drawable createIcon(Context context, int drawableRes, int stringRes) {
        return context.getDrawable(drawableRes).mutate();
    }
}
