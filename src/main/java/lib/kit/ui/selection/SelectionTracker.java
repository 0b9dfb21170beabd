/*
 * Holds a select-mode flag and a sorted set of selected positions. Changes to the set report the
 * new count to the listener, and mode changes report the mode. Positions are plain ints, so the
 * owner must call move when rows move.
 */
package lib.kit.ui.selection;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Select mode and the selected positions of a list; tells the listener of changes.
 */
public class SelectionTracker {

    public interface Listener {
        void onSelectedCountChanged(int selectedCount);

        void onSelectModeChanged(boolean isSelectMode);
    }

    /**
     * The TreeSet keeps positions unique and in order, which getSelectedPositions relies on.
     */
    private final TreeSet<Integer> selected = new TreeSet<>();
    private Listener listener;
    private boolean selectMode;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    /** Leaving select mode clears the selection. */
    public void setSelectMode(boolean selectMode) {
        // Setting the current mode again does nothing and keeps the selection.
        if (this.selectMode == selectMode) {
            return;
        }
        this.selectMode = selectMode;
        // Entering or leaving select mode clears the selection, without reporting a count change.
        selected.clear();
        if (listener != null) {
            listener.onSelectModeChanged(selectMode);
        }
    }

    /** Returns whether the state of the position changed. */
    public boolean setSelected(int position, boolean select) {
        // add and remove return whether the set changed, so selecting an already selected position
        // reports no change and sends no count.
        boolean changed = select ? selected.add(position) : selected.remove(position);
        if (changed) {
            notifyCount();
        }
        return changed;
    }

    public boolean isSelected(int position) {
        return selected.contains(position);
    }

    public void toggle(int position) {
        setSelected(position, !isSelected(position));
    }

    public int getSelectedCount() {
        return selected.size();
    }

    /** Selects the positions from start up to (not including) end. */
    public void selectRange(int start, int end) {
        for (int i = start; i < end; i++) {
            selected.add(i);
        }
        // The count is reported even when nothing was added; a range whose start is at or past its
        // end selects nothing.
        notifyCount();
    }

    public void deselectRange(int start, int end) {
        for (int i = start; i < end; i++) {
            selected.remove(i);
        }
        notifyCount();
    }

    /** The selected positions, highest first when descending. */
    public int[] getSelectedPositions(boolean descending) {
        // Descending order suits removing rows one by one: taking the highest first leaves the
        // lower positions still to be removed unchanged.
        List<Integer> list = new ArrayList<>(descending ? selected.descendingSet() : selected);
        int[] positions = new int[list.size()];
        for (int i = 0; i < positions.length; i++) {
            positions[i] = list.get(i);
        }
        return positions;
    }

    public void clearSelection() {
        selected.clear();
        notifyCount();
    }

    /** Follows a row moved from one position to another. */
    public void move(int from, int to) {
        // Shifted positions go into a new set so they cannot collide with positions still to be
        // visited. For example, moving 2 to 5 with {2, 3, 5, 7} selected: 2 becomes 5, 3 and 5
        // shift down to 2 and 4, and 7 stays, giving {2, 4, 5, 7}.
        TreeSet<Integer> moved = new TreeSet<>();
        for (int p : selected) {
            if (p == from) {
                moved.add(to);
            } else if (from < to && p > from && p <= to) {
                moved.add(p - 1);
            } else if (from > to && p >= to && p < from) {
                moved.add(p + 1);
            } else {
                moved.add(p);
            }
        }
        // No count is reported, because the shift maps positions one to one and the count stays
        // the same.
        selected.clear();
        selected.addAll(moved);
    }

    private void notifyCount() {
        if (listener != null) {
            listener.onSelectedCountChanged(selected.size());
        }
    }
}
