/*
 * Adapts a ToggleItem click listener to SwitchItemBinder, casting each clicked row to ToggleItem
 * before passing it on.
 */
package lib.ui.kit.item;

import lib.kit.ui.item.SwitchItemBinder;

/** A SwitchItemBinder for ToggleItems, given its click listener up front. */
public class ToggleBinder extends SwitchItemBinder {
    public ToggleBinder(OnItemClickListener<ToggleItem> listener) {
        setOnItemClickListener((view, position, item) -> listener.onItemClick(view, position, (ToggleItem) item));
    }
}
