/*
 * An immutable value for one card row, read by CardItemBinder; all fields are set once in the
 * constructor.
 */
package lib.kit.ui.item;

import android.graphics.drawable.Drawable;

/**
 * A card row: icon, title, subtitle and a button (shown when asked), for the account on top of
 * a settings list; an emphasised card shows its title in bold.
 */
public class CardItem {
    private final int id;
    private final String title;
    private final String subtitle;
    private final Drawable icon;
    /**
     * The button label; the binder shows the button only when buttonShown is true.
     */
    private final String button;
    private final boolean buttonShown;
    /**
     * Selects the bold title typeface in CardItemBinder.
     */
    private final boolean emphasised;

    public CardItem(int id, String title, String subtitle, Drawable icon, String button, boolean buttonShown, boolean emphasised) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.icon = icon;
        this.button = button;
        this.buttonShown = buttonShown;
        this.emphasised = emphasised;
    }

    public CardItem(int id, String title, String subtitle, Drawable icon, String button, boolean buttonShown) {
        // The shorter constructor makes the card emphasised, so its title is bold unless false is
        // passed to the full constructor.
        this(id, title, subtitle, icon, button, buttonShown, true);
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getButton() {
        return button;
    }

    public boolean isButtonShown() {
        return buttonShown;
    }

    public boolean isEmphasised() {
        return emphasised;
    }
}
