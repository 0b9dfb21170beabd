/*
 * Compares the menu list's old and new rows for the list differ. Two rows are the same item when
 * both are MenuEntry objects with the same id, or otherwise when they are of one class. Their
 * contents match when equals says so.
 */
package app.main.web.translate.items;

import java.util.List;
import java.util.Objects;

import app.widget.list.BaseDiffCallback;
import lib.common.ui.model.MenuEntry;

/**
 * Tells the menu list which rows stayed (same class, and for menu entries the same id) and
 * which of those changed.
 */
public class DiffCallback extends BaseDiffCallback {

    public DiffCallback(List<Object> oldItems, List<Object> newItems) {
        super(oldItems, newItems);
    }

    @Override
    public boolean areItemsTheSame(int oldPosition, int newPosition) {
        Object a = oldItems.get(oldPosition);
        Object b = newItems.get(newPosition);
        if (a instanceof MenuEntry && b instanceof MenuEntry) {
            // Ids decide for menu entries, so an entry whose label changed counts as the same row,
            // changed in content.
            return ((MenuEntry) a).getId() == ((MenuEntry) b).getId();
        }
        // Any two objects of one class count as the same row; e.g. an old and a new TitleItem
        // always match and are then compared by contents.
        return a.getClass() == b.getClass();
    }

    @Override
    public boolean areContentsTheSame(int oldPosition, int newPosition) {
        // Objects.equals also handles null rows; TitleItem and HeaderItem define equals by their
        // fields.
        return Objects.equals(oldItems.get(oldPosition), newItems.get(newPosition));
    }
}
