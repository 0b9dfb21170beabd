/*
 * Abstract row binder whose setOnItemClick hands an ItemClickCallback straight to the inherited
 * listener setter.
 */
package lib.ui.list;

import core.kit.ui.items.ItemViewBinder;

/** A row binder with a click listener, under the name some screens use. */
public abstract class BindingDelegate<T> extends ItemViewBinder<T> {

    public void setOnItemClick(ItemClickCallback<T> callback) {
        setOnItemClickListener(callback);
    }
}
