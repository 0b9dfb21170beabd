/*
 * Adds an icon, fixed at construction, to a TextItem that has no summary.
 */
package lib.ui.kit.item;

import android.graphics.drawable.Drawable;

/**
 * A row with an icon before its title, such as "Add".
 */
public class IconItem extends TextItem {
    private final Drawable icon;

    public IconItem(int id, String title, Drawable icon) {
        super(id, title);
        this.icon = icon;
    }

    public Drawable getIcon() {
        return icon;
    }
}
