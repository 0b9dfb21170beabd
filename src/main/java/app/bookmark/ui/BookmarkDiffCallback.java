package app.bookmark.ui;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;
import java.util.Objects;

/**
 * Compares two lists of bookmark rows by id, and their contents by title and URL.
 */
public class BookmarkDiffCallback extends DiffUtil.Callback {
    private final List<?> oldList;
    private final List<?> newList;

    public BookmarkDiffCallback(List<?> oldList, List<?> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldPos, int newPos) {
        return ((BookmarkListItem) oldList.get(oldPos)).getId().equals(((BookmarkListItem) newList.get(newPos)).getId());
    }

    @Override
    public boolean areContentsTheSame(int oldPos, int newPos) {
        BookmarkListItem a = (BookmarkListItem) oldList.get(oldPos);
        BookmarkListItem b = (BookmarkListItem) newList.get(newPos);
        return Objects.equals(a.getTitle(), b.getTitle())
                && Objects.equals(a.getBookmark() == null ? null : a.getBookmark().getUrl(),
                b.getBookmark() == null ? null : b.getBookmark().getUrl());
    }
}
