package lib.kit.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A header view above a content view; with the sticky header off the header scrolls with the
 * layout's own scroll position.
 */
public class StickyHeaderLayout extends LinearLayout {
    private boolean stickyHeaderEnabled;
    private View headerView;
    private View contentView;

    public StickyHeaderLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setStickyHeaderEnabled(boolean enabled) {
        stickyHeaderEnabled = enabled;
    }

    public boolean isStickyHeaderEnabled() {
        return stickyHeaderEnabled;
    }

    public void setHeaderView(View view) {
        if (headerView != null) {
            removeView(headerView);
        }
        headerView = view;
        addView(view, 0, new LayoutParams(-1, -2));
    }

    public void setContentView(View view) {
        if (contentView != null) {
            removeView(contentView);
        }
        contentView = view;
        addView(view, new LayoutParams(-1, 0, 1f));
    }
}
