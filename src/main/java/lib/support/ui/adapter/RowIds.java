package lib.support.ui.adapter;

import via.mod.R;

/** The row layout of simple lists (icon, title, subtitle, checkbox) and its view ids. */
public final class RowIds {
    public static final int ICON = R.id.row_icon;
    public static final int TITLE = R.id.row_title;
    public static final int SUBTITLE = R.id.row_subtitle;
    public static final int CHECKBOX = R.id.row_checkbox;

    private RowIds() {
    }

    public static int layout() {
        return R.layout.tools_row;
    }
}
