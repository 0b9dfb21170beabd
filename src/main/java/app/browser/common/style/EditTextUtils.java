package app.browser.common.style;

import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;

/**
 * Styling of the app's text fields.
 */
public class EditTextUtils {

    public static void setCursorColor(EditText editText, int color) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            ColorDrawable cursor = new ColorDrawable(color);
            cursor.setBounds(0, 0, 2, (int) editText.getTextSize());
            editText.setTextCursorDrawable(cursor);
        }
    }

    public static void applyStyle(EditText editText) {
        editText.setTextSize(16);
    }

    public static void configure(EditText editText) {
        applyStyle(editText);
    }

    public static void applyDefaults(android.widget.TextView view) {
        view.setIncludeFontPadding(false);
    }

    public static void setTextSizePx(android.widget.TextView view, float px) {
        view.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, px);
    }

    public static void applyTextColor(android.widget.TextView view, int color) {
        view.setTextColor(color);
    }

    /** The small type of log and code text. */
    public static void applyTextStyle(android.widget.TextView view) {
        view.setTextSize(12);
    }
}
