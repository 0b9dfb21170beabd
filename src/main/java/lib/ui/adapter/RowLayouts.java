/*
 * Names the Android platform's one-line list row and the id of its text view.
 */
package lib.ui.adapter;

/**
 * The plain one-line row of the simple lists, and its text view's id.
 */
public final class RowLayouts {
    public static final int textId = android.R.id.text1;

    public static int getLayout() {
        return android.R.layout.simple_list_item_1;
    }
}
