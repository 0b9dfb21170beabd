package lib.support.ui.items;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

import lib.ui.kit.item.HeaderItem;
import lib.ui.list.ListItem;

/**
 * Compares an old and a new row list: rows are the same when they are of one class with one id;
 * rows with ids are always redrawn (their text may have changed in place).
 */
public class DiffCallback extends DiffUtil.Callback {
    protected final List<?> oldList;
    protected final List<?> newList;

    public DiffCallback(List<?> oldList, List<?> newList) {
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
    public boolean areItemsTheSame(int oldPosition, int newPosition) {
        Object a = oldList.get(oldPosition);
        Object b = newList.get(newPosition);
        if (a.getClass() != b.getClass()) {
            return false;
        }
        if (a instanceof ListItem) {
            return ((ListItem) a).getId() == ((ListItem) b).getId();
        }
        if (a instanceof HeaderItem) {
            return ((HeaderItem) a).getTitle().equals(((HeaderItem) b).getTitle());
        }
        return a.equals(b);
    }

    @Override
    public boolean areContentsTheSame(int oldPosition, int newPosition) {
        return oldList.get(oldPosition) == newList.get(newPosition) && !(oldList.get(oldPosition) instanceof ListItem);
    }
}
