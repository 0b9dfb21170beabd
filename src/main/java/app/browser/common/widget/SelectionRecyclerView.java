/*
 * A plain RecyclerView subclass, built from code only, with no behaviour of its own.
 */
package app.browser.common.widget;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

/** The list of a chooser page. */
public class SelectionRecyclerView extends RecyclerView {
    public SelectionRecyclerView(Context context) {
        super(context);
    }
}
