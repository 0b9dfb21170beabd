package lib.support.ui.adapter;

import dev.kit.ui.recycler.SelectionHelper;

/** {@link SelectionHelper} under the names the saved-pages screen uses. */
public class SelectionState extends SelectionHelper {
    public void addListener(Listener listener) {
        setListener(listener);
    }

    public void deselectRange(int from, int to) {
        unselectRange(from, to);
    }

    public int[] getSelectedIndices(boolean descending) {
        return getSelected(descending);
    }
}
