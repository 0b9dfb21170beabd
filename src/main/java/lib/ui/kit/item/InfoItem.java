/*
 * Adds no behaviour to IconItem; it only forwards its constructor.
 */
package lib.ui.kit.item;

import android.graphics.drawable.Drawable;

/** {@link IconItem} under the name some list screens use. */
public class InfoItem extends IconItem {
    public InfoItem(int id, String title, Drawable icon) {
        super(id, title, icon);
    }
}
