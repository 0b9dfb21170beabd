/*
 * Immutable pair of entry id and type that SelectionCodec turns to and from JSON for fragment
 * results.
 */
package app.core.ui.result;

/**
 * One picked entry of the bookmarks: its id and its type (0 a bookmark, 1 a folder).
 */
public class FolderSelection {
    private final String id;
    private final int type;

    public FolderSelection(String id, int type) {
        this.id = id;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }
}
