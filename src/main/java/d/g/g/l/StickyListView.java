/*
 * Only passes the context on to StickyHeaderLayout and adds no behaviour of its own.
 */
package d.g.g.l;

import android.content.Context;

import lib.kit.ui.widget.StickyHeaderLayout;

/** {@link StickyHeaderLayout} under the name the history list uses. */
public class StickyListView extends StickyHeaderLayout {
    public StickyListView(Context context) {
        super(context);
    }
}
