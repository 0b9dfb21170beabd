package lib.shared.ui.adapter;

import via.mod.R;

/** The row layouts of the small option adapters. */
public class ItemLayouts {
    /** The id of the icon in the default layout. */
    public static final int iconId = R.id.c4;

    /** A row of an icon (iconId) with a title and summary under it. */
    public static int defaultLayout() {
        return R.layout.y;
    }

    public static int layout(int layout) {
        return layout;
    }
}
