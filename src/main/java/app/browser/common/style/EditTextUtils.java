/*
 * Applies small style changes to text views: text size, colours, single-line ellipsis, background
 * and cursor. Several methods chain: configure and setupEditText call applyStyle(EditText), and
 * styleField calls resetStyle. applyStyle is overloaded, and the overload is chosen at compile
 * time. A variable typed EditText therefore gets the 16 sp size, while one typed TextView only
 * loses its font padding.
 */
package app.browser.common.style;

import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Styling of the app's text fields.
 */
public class EditTextUtils {

    public static void setCursorColor(EditText editText, int color) {
        // setTextCursorDrawable exists from API 29 (Q); on older systems the cursor keeps its
        // theme look.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            ColorDrawable cursor = new ColorDrawable(color);
            // A bar 2 px wide, as tall as the current text size in pixels; a later size change
            // does not resize it.
            cursor.setBounds(0, 0, 2, (int) editText.getTextSize());
            editText.setTextCursorDrawable(cursor);
        }
    }

    public static void applyStyle(EditText editText) {
        // setTextSize without a unit takes sp, so 16 scales with the user's font setting.
        editText.setTextSize(16);
    }

    public static void configure(EditText editText) {
        applyStyle(editText);
    }

    public static void applyDefaults(android.widget.TextView view) {
        view.setIncludeFontPadding(false);
    }

    public static void setTextSizePx(android.widget.TextView view, float px) {
        // Takes pixels, such as those from AnimationUtils, so they are not scaled again.
        view.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, px);
    }

    public static void applyTextColor(android.widget.TextView view, int color) {
        view.setTextColor(color);
    }

    /** The small type of log and code text. */
    public static void applyTextStyle(android.widget.TextView view) {
        // 12 sp.
        view.setTextSize(12);
    }
    /** Text colour, with the hint at half of it. */
    public static void applyTheme(TextView view, int color) {
        view.setTextColor(color);
        // Keeps the colour's RGB and sets alpha to 0x80, about half: 0xFF202124 becomes
        // 0x80202124.
        view.setHintTextColor((color & 0x00FFFFFF) | 0x80000000);
    }

    public static void resetStyle(TextView view) {
        view.setSingleLine(true);
        // Together with single line, long text is cut at the end with an ellipsis.
        view.setEllipsize(android.text.TextUtils.TruncateAt.END);
    }

    public static void clearBackground(TextView view) {
        view.setBackground(null);
    }

    public static void setTextSize(TextView view, float px) {
        view.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, px);
    }

    public static void styleField(TextView view) {
        resetStyle(view);
        view.setGravity(android.view.Gravity.CENTER_VERTICAL);
    }

    public static void styleHint(TextView view) {
        // Hint colour follows the night flag of the view's context.
        view.setHintTextColor(AnimationUtils.getHintColor(view.getContext()));
    }

    public static void setupEditText(EditText editText) {
        applyStyle(editText);
        editText.setBackground(null);
    }

    public static void applyStyle(android.widget.TextView view) {
        // Only removes font padding; the EditText overload above is a separate method, not this
        // one.
        applyDefaults(view);
    }
}
