/*
 * Wraps one single-line EditText that fills the frame's width and wraps its height; the field's
 * own background is removed, so only the frame's background shows.
 */
package app.browser.view.widget;

import android.content.Context;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * A one-line text field for search words.
 */
public class SearchField extends FrameLayout {
    private final EditText editText;

    public SearchField(Context context) {
        super(context);
        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setBackground(null);
        addView(editText, new LayoutParams(-1, -2));
    }

    public EditText getEditText() {
        return editText;
    }
}
