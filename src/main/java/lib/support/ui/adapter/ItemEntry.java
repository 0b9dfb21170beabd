package lib.support.ui.adapter;

/** A row's place in its section: whether it opens the section (and carries its header). */
public class ItemEntry {
    private final boolean header;

    public ItemEntry(boolean header) {
        this.header = header;
    }

    public boolean hasHeader() {
        return header;
    }
}
