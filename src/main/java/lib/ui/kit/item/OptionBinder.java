/*
 * Wraps a typed OptionItem listener in TextItemBinder's listener and casts each tapped item, so
 * this binder must only be given OptionItems.
 */
package lib.ui.kit.item;

import support.ui.kit.item.TextItemBinder;

/** A TextItemBinder for OptionItems, given its click listener up front. */
public class OptionBinder extends TextItemBinder {
    public OptionBinder(OnItemClickListener<OptionItem> listener) {
        setOnItemClickListener((view, position, item) -> listener.onItemClick(view, position, (OptionItem) item));
    }
}
