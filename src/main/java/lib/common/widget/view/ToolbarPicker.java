/*
 * An IconPicker subclass that adds nothing beyond a constructor taking only a Context.
 */
package lib.common.widget.view;

import android.content.Context;

import support.ui.kit.view.IconPicker;

/**
 * The row of pictured choices of the general settings' style dialogs ({@link IconPicker}).
 */
public class ToolbarPicker extends IconPicker {
    public ToolbarPicker(Context context) {
        super(context);
    }
}
