/*
 * Adds nothing to IconItem; the id, title and icon go straight to its constructor.
 */
package support.ui.kit.item;

import android.graphics.drawable.Drawable;

import lib.ui.kit.item.IconItem;

/** {@link IconItem} under the name some list screens use. */
public class ActionItem extends IconItem {
    public ActionItem(int id, String title, Drawable icon) {
        super(id, title, icon);
    }
}
