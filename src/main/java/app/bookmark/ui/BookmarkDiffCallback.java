/*
 * Diff callback over two lists of bookmark rows. Rows match when their ids are equal, and a
 * matched row is unchanged when its title and bookmark URL are both equal.
 */
package app.bookmark.ui;

import java.util.List;
import java.util.Objects;

import lib.support.ui.items.DiffCallback;

/**
 * Compares two lists of bookmark rows by id, and their contents by title and URL.
 */
public class BookmarkDiffCallback extends DiffCallback {

    public BookmarkDiffCallback(List<?> oldList, List<?> newList) {
        super(oldList, newList);
    }

    @Override
    public boolean areItemsTheSame(int oldPos, int newPos) {
        // Every header row has the id "header", so headers always match each other;
        // areContentsTheSame then decides by their titles.
        return ((BookmarkListItem) oldList.get(oldPos)).getId().equals(((BookmarkListItem) newList.get(newPos)).getId());
    }

    @Override
    public boolean areContentsTheSame(int oldPos, int newPos) {
        BookmarkListItem a = (BookmarkListItem) oldList.get(oldPos);
        BookmarkListItem b = (BookmarkListItem) newList.get(newPos);
        // Folder and header rows have no bookmark, so both URL sides are null and only the titles
        // decide.
        return Objects.equals(a.getTitle(), b.getTitle())
                && Objects.equals(a.getBookmark() == null ? null : a.getBookmark().getUrl(),
                b.getBookmark() == null ? null : b.getBookmark().getUrl());
    }
}
