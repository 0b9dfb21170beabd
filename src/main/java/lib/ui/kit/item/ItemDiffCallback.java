/*
 * Adds nothing to DiffCallback except this name; it passes both lists on.
 */
package lib.ui.kit.item;

import java.util.List;

import lib.support.ui.items.DiffCallback;

/** {@link DiffCallback} under the name some screens use. */
public class ItemDiffCallback extends DiffCallback {
    public ItemDiffCallback(List<?> oldList, List<?> newList) {
        super(oldList, newList);
    }
}
