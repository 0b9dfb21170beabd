/*
 * Mutable model of one menu grid cell. The adapter reads it at bind time, so changes show once
 * that cell is bound again.
 */
package app.core.browser.menuview;

import android.graphics.drawable.Drawable;

/**
 * One cell of the main menu grid: an id, its icon and label, and whether it applies to the page
 * (visible) and is switched on (checked). The subtitle says the state in words.
 */
public class MenuItem {
    /**
     * Id and icon are fixed at construction; the title, subtitle and the two flags can change.
     */
    private final int id;
    private final Drawable icon;
    private String title;
    /**
     * This stays null until setSubtitle is called, and the adapter then uses the title for the
     * content description.
     */
    private String subtitle;
    private boolean visible;
    private boolean checked;

    public MenuItem(int id, Drawable icon, String title, boolean visible, boolean checked) {
        this.id = id;
        this.icon = icon;
        this.title = title;
        this.visible = visible;
        this.checked = checked;
    }

    /** A blank cell that fills up the last page; id 0 is never handed back. */
    public static MenuItem empty() {
        // Visible is true, so the blank cell is drawn at full alpha rather than dimmed, with no
        // icon or title.
        return new MenuItem(0, null, null, true, false);
    }

    public int getId() {
        return id;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
