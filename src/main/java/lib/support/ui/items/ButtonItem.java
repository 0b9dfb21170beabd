package lib.support.ui.items;

import android.graphics.drawable.Drawable;

import lib.ui.kit.item.IconItem;

/** {@link IconItem} under the name the builder-style screens use: a row that acts as a button. */
public class ButtonItem extends IconItem {
    public ButtonItem(int id, String title, Drawable icon) {
        super(id, title, icon);
    }
}
