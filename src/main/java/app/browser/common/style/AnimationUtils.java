/*
 * Supplies colours, text sizes and a few drawables to code that styles views directly. Colours
 * come either from the accent resource or from fixed ARGB pairs chosen by isNight, so they follow
 * the configuration's night flag rather than theme attributes. Sizes are dp or sp constants
 * multiplied by the display density, giving pixels. Many methods only return another method's
 * value under a name some caller uses. Changing a base method such as getTextSize, getAccentColor
 * or getTextColor therefore changes every method that forwards to it.
 */
package app.browser.common.style;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;

import via.mod.R;

/**
 * The app's theme colours, light or dark by the night-mode setting.
 */
public class AnimationUtils {

    private static boolean isNight(Context context) {
        // Compares only the night bits of uiMode, so UI_MODE_NIGHT_NO and UI_MODE_NIGHT_UNDEFINED
        // both count as day.
        return (context.getResources().getConfiguration().uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK)
                == android.content.res.Configuration.UI_MODE_NIGHT_YES;
    }

    public static int getAccentColor(Context context) {
        return context.getColor(R.color.accent);
    }

    public static int getBackgroundColor(Context context) {
        // Fixed, fully opaque ARGB values (alpha FF); the day or night value is chosen on every
        // call, so it follows a configuration change without caching.
        return isNight(context) ? 0xFF202124 : 0xFFFFFFFF;
    }

    public static int getTextColor(Context context) {
        return isNight(context) ? 0xFFE8EAED : 0xFF202124;
    }

    /** The colour of a chosen option, and of the others. */
    public static int getSelectedColor(Context context) {
        return getAccentColor(context);
    }

    public static int getNormalColor(Context context) {
        return getTextColor(context);
    }

    /** The height of the shadow over a bar's top edge, in pixels. */
    public static float getShadowRadius(Context context) {
        // 4 dp in pixels, for example 12 px at density 3.
        return 4 * context.getResources().getDisplayMetrics().density;
    }

    public static int getHintColor(Context context) {
        return isNight(context) ? 0xFF9AA0A6 : 0xFF80868B;
    }

    /** A horizontal progress drawable: the accent colour clipped over a clear track. */
    public static Drawable getProgressDrawable(Context context) {
        // Layer 0 is a transparent track. Layer 1 clips the accent colour from the start edge,
        // horizontally, so only a share of the width shows as the level rises.
        LayerDrawable layers = new LayerDrawable(new Drawable[]{new ColorDrawable(0),
                new ClipDrawable(new ColorDrawable(getAccentColor(context)), Gravity.START, ClipDrawable.HORIZONTAL)});
        // ProgressBar finds its track and its progress layer by these ids and sets the progress
        // level on the layer with the progress id.
        layers.setId(0, android.R.id.background);
        layers.setId(1, android.R.id.progress);
        return layers;
    }
    /** The toolbar colour of pages that give none. */
    public static int getDefaultColor(Context context) {
        return getBackgroundColor(context);
    }

    /** The body text size in pixels. */
    public static float getTextSize(Context context) {
        // Uses scaledDensity, so the size follows the user's font scale: 15 sp at scaledDensity
        // 3.3 is 49.5 px. Callers must set the value in COMPLEX_UNIT_PX, as
        // EditTextUtils.setTextSizePx does, because setTextSize(float) would scale it a second
        // time.
        return 15 * context.getResources().getDisplayMetrics().scaledDensity;
    }

    public static int getSecondaryTextColor(Context context) {
        return getHintColor(context);
    }

    /** The corner radius of floating panels, in pixels. */
    public static int getCornerRadius(Context context) {
        // Rounded to whole pixels: 12 dp at density 2.75 is 33 px.
        return Math.round(12 * context.getResources().getDisplayMetrics().density);
    }

    public static float getInputTextSize(Context context) {
        // 16 sp in pixels; same scaling as getTextSize.
        return 16 * context.getResources().getDisplayMetrics().scaledDensity;
    }

    public static float getSmallTextSize(Context context) {
        return 13 * context.getResources().getDisplayMetrics().scaledDensity;
    }

    public static int getLinkColor(Context context) {
        return getAccentColor(context);
    }


    public static int getIconTint(Context context) {
        return getAccentColor(context);
    }


    /** Fill and outline of round buttons. */
    public static int getFillColor(Context context) {
        // Night uses a dark grey fill and day a light grey; getStrokeColor pairs with it for the
        // outline.
        return isNight(context) ? 0xFF303134 : 0xFFF1F3F4;
    }


    public static int getStrokeColor(Context context) {
        return isNight(context) ? 0xFF5F6368 : 0xFFDADCE0;
    }


    public static android.view.animation.Interpolator getInterpolator() {
        // Returns a new instance on each call.
        return new android.view.animation.DecelerateInterpolator();
    }

    /** Text colours of the current and the other rows of a list. */
    public static int getActiveColor(Context context) {
        return getAccentColor(context);
    }

    public static int getInactiveColor(Context context) {
        return getTextColor(context);
    }

    /** Row titles, in px. */
    public static float primaryTextSize(Context context) {
        return getTextSize(context);
    }

    /** Summaries and previews, in px. */
    public static float secondaryTextSize(Context context) {
        return getSmallTextSize(context);
    }

    public static int secondaryTextColor(Context context) {
        return getSecondaryTextColor(context);
    }

    /** A seek bar thumb's width, in px. */
    public static int thumbSize(Context context) {
        // 20 dp rounded to whole pixels, for example 60 px at density 3.
        return Math.round(20 * context.getResources().getDisplayMetrics().density);
    }

    public static float textSize(Context context) {
        return getTextSize(context);
    }

    /** The colour of a chosen item. */
    public static int getHighlightColor(Context context) {
        return getAccentColor(context);
    }
    /** A check box button in the accent colour. */
    public static Drawable getCheckboxDrawable(Context context) {
        android.util.TypedValue value = new android.util.TypedValue();
        // Resolves the theme's multiple-choice indicator, following references to a drawable
        // resource id. If the theme lacks the attribute, resourceId stays 0 and getDrawable
        // throws.
        context.getTheme().resolveAttribute(android.R.attr.listChoiceIndicatorMultiple, value, true);
        Drawable drawable = context.getDrawable(value.resourceId);
        if (drawable != null) {
            // The tint is applied only when a drawable came back; a null is returned unchanged.
            drawable.setTint(getAccentColor(context));
        }
        return drawable;
    }

    public static float getDefaultTextSize(Context context) {
        return getTextSize(context);
    }

    /** Sizes in pixels of a row's name, a sheet's title and an empty list's line. */
    public static float getNameSize(Context context) {
        return getTextSize(context);
    }

    public static float getTitleSize(Context context) {
        // 18 sp, the largest text size here; it follows the font scale like getTextSize.
        return 18 * context.getResources().getDisplayMetrics().scaledDensity;
    }

    public static float getEmptySize(Context context) {
        return getSmallTextSize(context);
    }

    public static int getTintColor(Context context) {
        // Resolves through getIconTint to the accent colour.
        return getIconTint(context);
    }
}
