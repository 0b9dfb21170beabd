/*
 * Per-row group data that StickyHeaderDecoration reads through its position lookup. header marks a
 * group's first row, which gets space and text above it.
 */
package d.g.g.h;

/**
 * What a list row is in its group: whether it starts a group (and shows the group's header), and the header text.
 */
public class ItemInfo {
    private final boolean header;
    /**
     * May be null, in which case space is still reserved but no text is drawn.
     */
    private final String title;

    public ItemInfo(boolean header, String title) {
        this.header = header;
        this.title = title;
    }

    public boolean isHeader() {
        return header;
    }

    public String getTitle() {
        return title;
    }
}
