/*
 * A plain RecyclerView subclass with only the code-built constructor and no behaviour added.
 */
package app.browser.common.view;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

/** The list of a list screen. */
public class ItemRecyclerView extends RecyclerView {
    public ItemRecyclerView(Context context) {
        super(context);
    }
}
