/*
 * A RecyclerView built from code that turns its vertical scroll bar on.
 */
package app.browser.common.widget;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The app's list view.
 */
public class AppRecyclerView extends RecyclerView {
    public AppRecyclerView(Context context) {
        super(context);
        setVerticalScrollBarEnabled(true);
    }
}
