/*
 * Mutable holder pairing a fixed menu id with an icon, a title and an added flag; toString prints
 * the id, title and flag but not the icon.
 */
package browser.menu;

import android.graphics.drawable.Drawable;

public class BrowserMenuWrapper {
    public final int id;

    public Drawable icon;
    public String title;
    /**
     * The only field with a setter, though icon and title are public and can still be reassigned
     * directly.
     */
    public boolean isAdded;

    public BrowserMenuWrapper(int id, Drawable icon, String title, boolean isAdded) {
        this.id = id;
        this.icon = icon;
        this.title = title;
        this.isAdded = isAdded;
    }

    public Drawable getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isAdded() {
        return isAdded;
    }

    public void setAdded(boolean added) {
        isAdded = added;
    }

    @Override
    public String toString() {
        return "BrowserMenuWrapper{" + "id=" + id + ", title='" + title + '\'' + ", isAdded=" + isAdded + '}';
    }
}
