/*
 * Adds no behaviour of its own; it passes both lists straight to DiffCallback.
 */
package core.kit.ui.items;

import java.util.List;

import lib.support.ui.items.DiffCallback;

/** {@link DiffCallback} under the name some screens use. */
public class ListDiffCallback extends DiffCallback {
    public ListDiffCallback(List<?> oldList, List<?> newList) {
        super(oldList, newList);
    }
}
