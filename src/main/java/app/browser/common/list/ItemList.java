/*
 * Keeps one entry per row of a list that tells whether the row opens a new section. submit
 * rebuilds the entries from the items and a section-key function, get reads one, and remove drops
 * one to follow a removed row.
 */
package app.browser.common.list;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import lib.support.ui.adapter.ItemEntry;

/** The section entries of a list's rows: which rows open a section. */
public class ItemList {
    private final List<ItemEntry> entries = new ArrayList<>();
    private ItemListHelper helper;

    public void attach(ItemListHelper helper) {
        this.helper = helper;
    }

    public <T> void submit(List<T> items, Function<T, ?> section) {
        entries.clear();
        Object last = null;
        for (int i = 0; i < items.size(); i++) {
            Object current = section.apply(items.get(i));
            // The first row always opens a section. A later row opens one when its key differs
            // from the previous key by Objects.equals, so keys [a, a, b] give true, false, true.
            entries.add(new ItemEntry(i == 0 || !Objects.equals(current, last)));
            last = current;
        }
    }

    public ItemEntry get(int index) {
        // An index out of range reads as a row that opens no section, instead of throwing.
        return index >= 0 && index < entries.size() ? entries.get(index) : new ItemEntry(false);
    }

    public void remove(int index) {
        entries.remove(index);
    }
}
