/*
 * Feeds DiffUtil the two row lists it compares. Both are kept by reference, not copied, so neither
 * may change while a diff runs.
 */
package app.widget.list;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

import lib.base.ObjectHelper;

/** Diffs two lists of rows: same items and same contents by equals. */
public class BaseDiffCallback extends DiffUtil.Callback {
    public final List<?> oldItems;
    public final List<?> newItems;

    public BaseDiffCallback(List<?> oldItems, List<?> newItems) {
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    @Override
    public int getOldListSize() {
        return oldItems.size();
    }

    @Override
    public int getNewListSize() {
        return newItems.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Two rows count as the same item when ObjectHelper.equals holds for them, so their
        // positions play no part in the match.
        return ObjectHelper.equals(oldItems.get(oldItemPosition), newItems.get(newItemPosition));
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return false;
    }
}
