/*
 * Holds a header's title and an id, which defaults to 0 when only the title is given.
 */
package lib.ui.kit.item;

/** A section header of a list. */
public class HeaderItem {
    private final int id;
    private final String title;

    public HeaderItem(String title) {
        this(0, title);
    }

    public HeaderItem(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
