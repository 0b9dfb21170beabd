/*
 * Widens onScrollChanged from protected to public so it can be called or overridden from outside;
 * the override only forwards to ScrollView.
 */
package support.ui.widget.scroll;

import android.content.Context;
import android.widget.ScrollView;

/** A scroll view whose subclasses hear of every scroll (onScrollChanged). */
public class ObservableScrollView extends ScrollView {
    public ObservableScrollView(Context context) {
        super(context);
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }
}
