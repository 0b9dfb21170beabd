/*
 * Immutable value for one selection-menu entry, holding an id, a title and a type code that are
 * all fixed at construction.
 */
package app.action;

/**
 * An item of the page's text-selection menu: type 0 is added, 1 hides the built-in item of that
 * title, 2 redirects the built-in item's click.
 */
public class ActionItem {
    private final int id;
    private final String title;
    private final int type;

    public ActionItem(int id, String title, int type) {
        this.id = id;
        this.title = title;
        this.type = type;
    }

    /**
     * The two-argument form sets the type to 0, so the item is added to the menu.
     */
    public ActionItem(int id, String title) {
        this(id, title, 0);
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }
}
