/*
 * Keeps selected row positions in a sorted set and reports every count or mode change to one
 * optional listener. Positions are plain ints that nothing here shifts, so they stay tied to row
 * indices, not to the items.
 */
package dev.kit.ui.recycler;

import java.util.TreeSet;

/** Which rows of a list are selected, and whether the list is in selection mode. */
public class SelectionHelper {
    public interface Listener {
        void onCountChanged(int count);

        void onModeChanged(boolean active);
    }

    /**
     * Sorted so clear can use the highest position and getSelected can walk either way.
     */
    private final TreeSet<Integer> selected = new TreeSet<>();
    private Listener listener;
    private boolean active;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public boolean isActive() {
        return active;
    }

    /** Entering or leaving selection mode starts with nothing selected. */
    public void setActive(boolean active) {
        // Setting the same mode again changes nothing and calls no listener.
        if (this.active == active) {
            return;
        }
        this.active = active;
        selected.clear();
        if (listener != null) {
            // The mode is reported before the count of 0.
            listener.onModeChanged(active);
            listener.onCountChanged(0);
        }
    }

    public int getCount() {
        return selected.size();
    }

    /** True when the state changed. */
    public boolean setSelected(int position, boolean select) {
        // add and remove report whether the set changed, so a repeated select or unselect stays
        // silent.
        boolean changed = select ? selected.add(position) : selected.remove(position);
        if (changed && listener != null) {
            listener.onCountChanged(selected.size());
        }
        return changed;
    }

    public boolean isSelected(int position) {
        return selected.contains(position);
    }

    public void toggle(int position) {
        setSelected(position, !isSelected(position));
    }

    public void selectRange(int from, int to) {
        // The range is half-open: from is included and to is not. The listener is called even if
        // nothing changed.
        for (int i = from; i < to; i++) {
            selected.add(i);
        }
        if (listener != null) {
            listener.onCountChanged(selected.size());
        }
    }

    public void unselectRange(int from, int to) {
        for (int i = from; i < to; i++) {
            selected.remove(i);
        }
        if (listener != null) {
            listener.onCountChanged(selected.size());
        }
    }

    public void clear() {
        // With {2, 5} selected, this unselects 0 through 5. With nothing selected, it runs an
        // empty range and still reports 0.
        unselectRange(0, selected.isEmpty() ? 0 : selected.last() + 1);
    }

    /** The selected positions, highest first when descending (so rows can be removed one by one). */
    public int[] getSelected(boolean descending) {
        // Removing rows highest first keeps the lower indices valid: deleting 7 then 3 works, but
        // 3 then 7 would hit a row that moved into 7.
        return (descending ? selected.descendingSet() : selected).stream().mapToInt(Integer::intValue).toArray();
    }
}
