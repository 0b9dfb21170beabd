/*
 * Groups the row layout resource with the view ids screens look up in it.
 */
package d.g.g.h;

import via.mod.R;

/**
 * The row layout of a list with an icon, a title, a subtitle and a check box.
 */
public class ItemView {
    public static final int titleId = R.id.item_title;
    public static final int subtitleId = R.id.item_subtitle;
    public static final int checkId = R.id.item_check;
    public static final int iconId = R.id.item_icon;

    /**
     * Returns the layout resource an ItemAdapter can inflate for each row.
     */
    public static int getLayout() {
        return R.layout.item_row;
    }
}
