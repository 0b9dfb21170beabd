package app.main.web.translate.items;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;
import java.util.Objects;

import lib.common.ui.model.MenuEntry;

/**
 * Tells the menu list which rows stayed (same class, and for menu entries the same id) and
 * which of those changed.
 */
public class DiffCallback extends DiffUtil.Callback {
    private final List<Object> oldItems;
    private final List<Object> newItems;

    public DiffCallback(List<Object> oldItems, List<Object> newItems) {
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
    public boolean areItemsTheSame(int oldPosition, int newPosition) {
        Object a = oldItems.get(oldPosition);
        Object b = newItems.get(newPosition);
        if (a instanceof MenuEntry && b instanceof MenuEntry) {
            return ((MenuEntry) a).getId() == ((MenuEntry) b).getId();
        }
        return a.getClass() == b.getClass();
    }

    @Override
    public boolean areContentsTheSame(int oldPosition, int newPosition) {
        return Objects.equals(oldItems.get(oldPosition), newItems.get(newPosition));
    }
}
