package lib.view.widget.util;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Builds a background drawable with a plain colour and a pressed-state colour.
 */
public class DrawableBuilder {
    private int color;
    private Integer pressedColor;

    public DrawableBuilder color(int color) {
        this.color = color;
        return this;
    }

    public DrawableBuilder pressedColor(int color) {
        this.pressedColor = color;
        return this;
    }

    public Drawable build() {
        if (pressedColor == null) {
            return new ColorDrawable(color);
        }
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
        states.addState(new int[0], new ColorDrawable(color));
        return states;
    }
}
