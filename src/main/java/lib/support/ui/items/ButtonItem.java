package lib.support.ui.items;

import android.graphics.drawable.Drawable;

import lib.ui.list.ListItem;

/** A row that acts like a button: an icon and a label. */
public class ButtonItem extends ListItem {
    private final Drawable icon;

    public ButtonItem(int id, String title, Drawable icon) {
        super(id, title);
        this.icon = icon;
    }

    public Drawable getIcon() {
        return icon;
    }
}
