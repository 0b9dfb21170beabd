/*
 * Gathers the layout and view ids of the two-line row, so adapters can inflate it and find its
 * icon, title and subtitle.
 */
package toolkit.lib.ui.list;

import via.mod.R;

/**
 * The row of an icon beside a title over a subtitle (layout two_line_item).
 */
public class TwoLineItem {
    public static final int icon = R.id.two_line_icon;
    public static final int title = R.id.two_line_title;
    public static final int subtitle = R.id.two_line_subtitle;

    public static int layout() {
        return R.layout.two_line_item;
    }
}
