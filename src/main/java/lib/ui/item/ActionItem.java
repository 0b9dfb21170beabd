/*
 * Holds a row's action id, label and icon, all fixed at construction; only the id sits behind a
 * getter.
 */
package lib.ui.item;

import android.graphics.drawable.Drawable;

/** A row that runs an action: its id, its label and its icon. */
public class ActionItem {
    private final int id;
    public final String title;
    public final Drawable icon;

    public ActionItem(int id, String title, Drawable icon) {
        this.id = id;
        this.title = title;
        this.icon = icon;
    }

    public int getId() {
        return id;
    }
}
