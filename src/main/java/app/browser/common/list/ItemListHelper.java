/*
 * Holds the Context handed to an ItemList through attach.
 */
package app.browser.common.list;

import android.content.Context;

/** Context for an {@link ItemList}. */
public class ItemListHelper {
    public final Context context;

    public ItemListHelper(Context context) {
        this.context = context;
    }
}
