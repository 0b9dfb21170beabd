/*
 * Stacks an optional header view over a content view in a vertical LinearLayout and keeps at most
 * one of each. The header always sits at index 0, and the content takes the remaining height.
 */
package lib.support.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/** A list with a header view (a search field) kept above it. */
public class StickyHeaderList extends LinearLayout {
    private View header;
    private View content;
    private boolean stickyHeaderEnabled = true;

    public StickyHeaderList(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    /** When off, the header scrolls away with the list's first rows; here it stays on top. */
    public void setStickyHeaderEnabled(boolean enabled) {
        stickyHeaderEnabled = enabled;
    }

    public void setContentView(View view) {
        // Removes the old content first, so replacing it never leaves two content views.
        if (content != null) {
            removeView(content);
        }
        content = view;
        // Width -1 matches the parent, and height 0 with weight 1 gives the content whatever
        // height the header leaves.
        addView(view, new LayoutParams(-1, 0, 1));
    }

    public void setHeaderView(View view) {
        if (header != null) {
            removeView(header);
        }
        header = view;
        // Index 0 keeps the header above the content even when it is set after the content; height
        // -2 wraps the header's own content.
        addView(view, 0, new LayoutParams(-1, -2));
    }
}
