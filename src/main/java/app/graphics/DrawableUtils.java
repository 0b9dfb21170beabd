package app.graphics;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Icons for buttons.
 */
public class DrawableUtils {

    /** The drawable, tinted with the accent colour; descriptionRes names it for accessibility. */
    public static Drawable createIcon(Context context, int drawableRes, int descriptionRes) {
        Drawable icon = context.getDrawable(drawableRes).mutate();
        icon.setTint(app.browser.common.style.AnimationUtils.getAccentColor(context));
        return icon;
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
