/*
 * Keeps a three-layer background: a content drawable under id 1 at index 0, then an inner color
 * and an outer color, which LayerDrawable draws in that order. Callers swap the content, set the
 * two colors and set insets on the content layer only, and copyWithColor carries this state into a
 * fresh instance.
 */
package app.web;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;

public class LayeredBackgroundDrawable extends LayerDrawable {

    public LayeredBackgroundDrawable() {
        super(new Drawable[]{
                new ColorDrawable(Color.TRANSPARENT),
                new ColorDrawable(Color.TRANSPARENT),
                new ColorDrawable(Color.TRANSPARENT)
        });
        // Layer 0 (id 1) holds the content; layers 1 and 2 are plain colors.
        setId(0, 1);
    }

    /**
     * Resets a replaced content layer to zero insets and a new transparent ColorDrawable, so
     * hasCustomImage reports false again.
     */
    public final void clearBackground() {
        Drawable drawable0 = getDrawable(0);
        if (drawable0 instanceof ColorDrawable) {
            ((ColorDrawable) drawable0).setColor(Color.TRANSPARENT);
        } else {
            setLayerInset(0, 0, 0, 0, 0);
            setDrawableByLayerId(1, new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * When the content can be cloned, insets and both colors come from this instance, and the
     * color argument is used only when the content has no constant state.
     */
    public LayeredBackgroundDrawable copyWithColor(int color) {
        LayeredBackgroundDrawable result = new LayeredBackgroundDrawable();
        Drawable.ConstantState constantState = getDrawable(0).getConstantState();
        if (constantState == null) {
            result.setInnerColor(color);
        } else {
            result.setContentDrawable(constantState.newDrawable());
            int[] layerInsets = getLayerInsets();
            result.setLayerInsets(layerInsets[0], layerInsets[1], layerInsets[2], layerInsets[3]);
            result.setOuterColor(getOuterColor());
            result.setInnerColor(((ColorDrawable) getDrawable(1)).getColor());
        }
        return result;
    }

    /**
     * Order is left, top, right, bottom. Below API 23 this returns all zeros, so a copy made there
     * drops the insets.
     */
    public int[] getLayerInsets() {
        int[] insets = new int[4];
        if (Build.VERSION.SDK_INT >= 23) {
            insets[0] = getLayerInsetLeft(0);
            insets[1] = getLayerInsetTop(0);
            insets[2] = getLayerInsetRight(0);
            insets[3] = getLayerInsetBottom(0);
        }
        return insets;
    }

    public int getOuterColor() {
        return ((ColorDrawable) getDrawable(2)).getColor();
    }

    public boolean hasCustomImage() {
        return !(getDrawable(0) instanceof ColorDrawable);
    }

    /**
     * A null drawable clears the content rather than being stored.
     */
    public void setContentDrawable(Drawable drawable) {
        if (drawable == null) {
            clearBackground();
        } else {
            setDrawableByLayerId(1, drawable);
        }
        invalidateDrawable(getDrawable(0));
    }

    public void setInnerColor(int color) {
        ((ColorDrawable) getDrawable(1)).setColor(color);
        invalidateDrawable(getDrawable(1));
    }

    public void setLayerInsets(int left, int top, int right, int bottom) {
        setLayerInset(0, left, top, right, bottom);
        invalidateDrawable(getDrawable(0));
    }

    public void setOuterColor(int color) {
        ((ColorDrawable) getDrawable(2)).setColor(color);
    }
}
