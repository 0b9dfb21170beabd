/*
 * Renames SelectionTracker's calls for the history list. Each method passes straight through to
 * one tracker call, and addListener adapts a Listener to the tracker's own listener type.
 */
package d.g.g.h;

import lib.kit.ui.selection.SelectionTracker;

/**
 * {@link SelectionTracker} under the names the history list uses.
 */
public class Selection extends SelectionTracker {

    public interface Listener {
        void onCountChanged(int count);

        void onModeChanged(boolean active);
    }

    public boolean isActive() {
        return isSelectMode();
    }

    public void setActive(boolean active) {
        setSelectMode(active);
    }

    /**
     * Returns whatever setSelected reports for the position.
     */
    public boolean trySetSelected(int position, boolean selected) {
        return setSelected(position, selected);
    }

    public int getCount() {
        return getSelectedCount();
    }

    /**
     * descending selects the order of the returned positions, which is passed through unchanged.
     */
    public int[] getSelectedIndices(boolean descending) {
        return getSelectedPositions(descending);
    }

    public void addListener(Listener listener) {
        // Each call passes a new adapter to setListener, which forwards the count and mode to the
        // given Listener unchanged.
        setListener(new SelectionTracker.Listener() {
            @Override
            public void onSelectedCountChanged(int selectedCount) {
                listener.onCountChanged(selectedCount);
            }

            @Override
            public void onSelectModeChanged(boolean isSelectMode) {
                listener.onModeChanged(isSelectMode);
            }
        });
    }
}
