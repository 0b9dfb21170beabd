/*
 * Only forwards the context to AppRecyclerView's constructor and adds no behaviour.
 */
package i.a.x.i0;

import android.content.Context;

import app.browser.common.widget.AppRecyclerView;

/** The history list view. */
public class HistoryRecyclerView extends AppRecyclerView {
    public HistoryRecyclerView(Context context) {
        super(context);
    }
}
