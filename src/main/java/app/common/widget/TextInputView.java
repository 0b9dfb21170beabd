/*
 * Wraps one EditText that fills the frame's width and wraps its height, with its own background
 * removed; unlike SearchField, it keeps the EditText's default line settings.
 */
package app.common.widget;

import android.content.Context;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * A text field in a frame that carries the field's background.
 */
public class TextInputView extends FrameLayout {
    private final EditText editText;

    public TextInputView(Context context) {
        super(context);
        editText = new EditText(context);
        editText.setBackground(null);
        addView(editText, new LayoutParams(-1, -2));
    }

    public EditText getEditText() {
        return editText;
    }
}
