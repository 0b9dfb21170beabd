/*
 * Comparator for bookmark list rows, made through forSortOrder with the stored sort order, which
 * only decides how rows of the same kind are ranked.
 */
package app.core.bookmarks.list;

import java.util.Comparator;

import app.bookmark.ui.BookmarkListItem;

/**
 * The order of a folder's rows: the way up first, then folders, then bookmarks, each by the
 * bookmark sort order (0 by position, 1 by position reversed, 2 by title).
 */
public class BookmarkSorter implements Comparator<BookmarkListItem> {
    private final int sortOrder;

    private BookmarkSorter(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public static BookmarkSorter forSortOrder(int sortOrder) {
        return new BookmarkSorter(sortOrder);
    }

    @Override
    public int compare(BookmarkListItem l, BookmarkListItem r) {
        if (l.isHeader() != r.isHeader()) return l.isHeader() ? -1 : 1;
        boolean lFolder = l.getFolder() != null;
        if (lFolder != (r.getFolder() != null)) return lFolder ? -1 : 1;
        // Titles compare without regard to case, so "apple" comes before "Banana".
        if (sortOrder == 2) return String.valueOf(l.getTitle()).compareToIgnoreCase(String.valueOf(r.getTitle()));
        int order = Integer.compare(orderOf(l), orderOf(r));
        // Order 1 negates the result. Orders 3 and 5 give -1, which becomes 1, so the row with
        // order 5 comes first.
        return sortOrder == 1 ? -order : order;
    }

    private static int orderOf(BookmarkListItem item) {
        return item.getFolder() != null ? item.getFolder().getOrder() : item.getBookmark().getOrder();
    }
}
