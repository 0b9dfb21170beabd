/*
 * A FrameLayout that wraps a single-line EditText, exposed through getEditText.
 */
package app.main.ui.widget;

import android.content.Context;
import android.widget.EditText;
import android.widget.FrameLayout;

/** A framed one-line name field. */
public class SettingNameField extends FrameLayout {
    private final EditText editText;

    public SettingNameField(Context context) {
        super(context);
        editText = new EditText(context);
        editText.setSingleLine(true);
        // Removing the EditText's own background takes away its underline, so only the frame
        // shows.
        editText.setBackground(null);
        // -1 and -2 stand for MATCH_PARENT width and WRAP_CONTENT height.
        addView(editText, new LayoutParams(-1, -2));
    }

    public EditText getEditText() {
        return editText;
    }
}
