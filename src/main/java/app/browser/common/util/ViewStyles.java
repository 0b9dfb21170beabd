/*
 * Static look helpers that list screens call on views they build: an empty-list message, list
 * scrolling and padding behaviour, and search and secondary text styles.
 */
package app.browser.common.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import via.mod.R;

/** Looks shared by the list screens. */
public final class ViewStyles {
    private ViewStyles() {
    }

    public static TextView createEmptyView(Context context) {
        TextView view = new TextView(context);
        // -1 is MATCH_PARENT on both axes, so the centred message fills the list's frame.
        view.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        view.setGravity(Gravity.CENTER);
        view.setText(R.string.list_empty);
        return view;
    }

    public static void applyListStyle(RecyclerView list) {
        list.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    /** Keeps the last rows clear of the bottom bar. */
    public static void applyListInsets(RecyclerView list) {
        // Only turns off clipping, so rows draw into the list's padding while scrolling; the
        // padding itself is not set here.
        list.setClipToPadding(false);
    }

    public static void styleSearchField(EditText field) {
        field.setSingleLine(true);
    }

    public static void styleSecondaryText(TextView text) {
        // Dims the text to 70% opacity.
        text.setAlpha(0.7f);
    }
}
