/*
 * Wraps one GradientDrawable that color and cornerRadius configure, in any order, before build
 * hands it out.
 */
package lib.common.ui.util;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Builds a rounded rectangle of one colour.
 */
public class ShapeBuilder {
    private final GradientDrawable drawable = new GradientDrawable();

    public ShapeBuilder color(int color) {
        drawable.setColor(color);
        return this;
    }

    public ShapeBuilder cornerRadius(float radius) {
        drawable.setCornerRadius(radius);
        return this;
    }

    /**
     * Hands out the builder's own drawable, not a copy, so later setter calls still change it.
     */
    public Drawable build() {
        return drawable;
    }
}
