/*
 * Fluent builder whose build picks one kind of drawable by priority: a shadow layer, then a
 * rounded or stroked shape, then a pressed-state list, then a plain colour. Settings for a lower
 * kind are ignored once a higher kind applies, so corners, stroke and pressed colour do nothing
 * when a shadow is set. A colour left unset stays 0, which is fully transparent.
 */
package lib.view.widget.util;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Builds a background drawable with a plain colour and a pressed-state colour.
 */
public class DrawableBuilder {
    private int color;
    /**
     * Null means no pressed colour was set, which keeps build from making a state list.
     */
    private Integer pressedColor;

    public DrawableBuilder color(int color) {
        this.color = color;
        return this;
    }

    public DrawableBuilder setColor(int color) {
        return color(color);
    }

    private float shadowRadius;

    /** A shadow of this height (pixels) above the colour; dy is not used by the flat shadow. */
    public DrawableBuilder setShadow(float radius, float dy) {
        shadowRadius = radius;
        return this;
    }

    public DrawableBuilder pressedColor(int color) {
        this.pressedColor = color;
        return this;
    }

    public Drawable build() {
        if (shadowRadius > 0) {
            android.graphics.drawable.GradientDrawable shadow = new android.graphics.drawable.GradientDrawable(
                    android.graphics.drawable.GradientDrawable.Orientation.BOTTOM_TOP, new int[]{0x33000000, 0});
            android.graphics.drawable.LayerDrawable layers = new android.graphics.drawable.LayerDrawable(
                    new Drawable[]{shadow, new ColorDrawable(color)});
            // Example: radius 6.5 gives a 6 px shadow band at the top, with the colour starting 6
            // px down, because the float is truncated.
            layers.setLayerHeight(0, (int) shadowRadius);
            layers.setLayerInsetTop(1, (int) shadowRadius);
            return layers;
        }
        if (radii != null || strokeWidth > 0) {
            android.graphics.drawable.GradientDrawable shape = new android.graphics.drawable.GradientDrawable();
            shape.setColor(color);
            if (radii != null) {
                shape.setCornerRadii(radii);
            }
            // With only radii set, the stroke width stays 0, so no border is drawn.
            shape.setStroke(strokeWidth, strokeColor);
            return shape;
        }
        if (pressedColor == null) {
            return new ColorDrawable(color);
        }
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
        // The empty state set matches every state, so it must come after the pressed entry,
        // because StateListDrawable takes the first match.
        states.addState(new int[0], new ColorDrawable(color));
        return states;
    }

    private float[] radii;

    /** Rounds the two top corners and the two bottom corners by these radii in pixels. */
    public DrawableBuilder setCornerRadii(int top, int bottom) {
        // GradientDrawable takes x and y pairs for the top-left, top-right, bottom-right and
        // bottom-left corners, so the first four values round the top. setCornerRadii(8, 0) gives
        // a rounded top and a square bottom.
        radii = new float[]{top, top, top, top, bottom, bottom, bottom, bottom};
        return this;
    }

    private int strokeColor;
    private int strokeWidth;

    public DrawableBuilder strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public DrawableBuilder strokeWidth(int width) {
        strokeWidth = width;
        return this;
    }

    /** Rounds every corner by this radius in pixels. */
    public DrawableBuilder radius(float radius) {
        radii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
        return this;
    }

    public DrawableBuilder cornerRadius(float radius) {
        return radius(radius);
    }

    public DrawableBuilder solidColor(int color) {
        return color(color);
    }
}
