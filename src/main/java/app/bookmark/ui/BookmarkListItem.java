/*
 * Immutable row value built only through its three factories. A folder row has only a folder, and
 * a bookmark row only a bookmark. A header carries the parent folder and a title passed in.
 */
package app.bookmark.ui;

import app.core.data.bookmark.BookmarkFolder;
import app.main.data.bookmark.BookmarkItem;

/**
 * A row of the bookmarks list: a folder, a bookmark, or the header row that leads up to the
 * parent folder (its folder is the parent, its title the current folder's).
 */
public class BookmarkListItem {
    private final BookmarkFolder folder;
    private final BookmarkItem bookmark;
    private final boolean header;
    private final String title;

    private BookmarkListItem(BookmarkFolder folder, BookmarkItem bookmark, boolean header, String title) {
        this.folder = folder;
        this.bookmark = bookmark;
        this.header = header;
        this.title = title;
    }

    public static BookmarkListItem ofFolder(BookmarkFolder folder) {
        // The title is taken from the folder once, when the row is created.
        return new BookmarkListItem(folder, null, false, folder.getTitle());
    }

    public static BookmarkListItem ofBookmark(BookmarkItem bookmark) {
        return new BookmarkListItem(null, bookmark, false, bookmark.getTitle());
    }

    public static BookmarkListItem header(BookmarkFolder parent, String title) {
        return new BookmarkListItem(parent, null, true, title);
    }

    public boolean isHeader() {
        return header;
    }

    public BookmarkFolder getFolder() {
        return folder;
    }

    public BookmarkItem getBookmark() {
        return bookmark;
    }

    public String getTitle() {
        return title;
    }

    public String getId() {
        // Headers share the fixed id "header", which keeps a header matched across reloads in the
        // diff. Other rows use their folder's id, or failing that their bookmark's id.
        return header ? "header" : folder != null ? folder.getId() : bookmark.getId();
    }
}
