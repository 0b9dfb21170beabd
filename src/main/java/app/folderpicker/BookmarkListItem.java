/*
 * An immutable row of the folder tree; the copy constructor keeps the folder and depth with a new
 * selection. Equality compares folder id and title, depth and selection, so two rows differ when
 * the folder is renamed or the selection moves.
 */
package app.folderpicker;

import java.util.Objects;

import app.core.data.bookmark.BookmarkFolder;

/**
 * A row of a folder tree: the folder, its depth below the root and whether it is the chosen one.
 */
public class BookmarkListItem {
    private final BookmarkFolder folder;
    private final int depth;
    private final boolean selected;

    public BookmarkListItem(BookmarkFolder folder, int depth, boolean selected) {
        this.folder = folder;
        this.depth = depth;
        this.selected = selected;
    }

    public BookmarkListItem(BookmarkListItem item, boolean selected) {
        this(item.folder, item.depth, selected);
    }

    public BookmarkFolder getFolder() {
        return folder;
    }

    public String getId() {
        return folder.getId();
    }

    public int getDepth() {
        return depth;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Same value as isSelected.
     */
    public boolean isChecked() {
        return selected;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BookmarkListItem)) {
            return false;
        }
        BookmarkListItem other = (BookmarkListItem) o;
        return depth == other.depth && selected == other.selected && Objects.equals(folder.getId(), other.folder.getId())
                && Objects.equals(folder.getTitle(), other.folder.getTitle());
    }

    @Override
    public int hashCode() {
        // The title is left out of the hash, which stays consistent with equals because equal rows
        // share id, depth and selection.
        return Objects.hash(folder.getId(), depth, selected);
    }
}
