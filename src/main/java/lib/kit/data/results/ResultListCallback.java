/*
 * Callbacks carrying row positions, one for each kind of change: move, selection change, removal,
 * insertion and update.
 */
package lib.kit.data.results;

/**
 * Told by the list's model how its items changed, to update the rows.
 */
public interface ResultListCallback {

    void onItemMoved(int from, int to);

    void onSelectionChanged(int from, int to, int selection);

    void onRemoved(int position);

    void onItemInserted(ResultItem item, int position);

    void onItemChanged(ResultItem item, int position);
}
