/*
 * A row model holding a title and an icon. Equality and hash use the title alone, so
 * ItemDiffCallback treats two rows with the same title as the same row even when the drawables
 * differ.
 */
package app.folderpicker;

import android.graphics.drawable.Drawable;

import lib.base.ObjectHelper;

public class TitledIcon {
    public final String title;
    public final Drawable icon;

    public TitledIcon(Drawable icon, String title) {
        this.icon = icon;
        this.title = title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || TitledIcon.class != obj.getClass()) return false;
        TitledIcon other = (TitledIcon) obj;
        // The icon is ignored on purpose to match hashCode.
        return ObjectHelper.equal(title, other.title);
    }

    @Override
    public int hashCode() {
        return ObjectHelper.hash(title);
    }
}
