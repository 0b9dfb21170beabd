/*
 * ScrollView subclass that adds nothing beyond a constructor taking a context.
 */
package lib.widget.view.scroll;

import android.content.Context;
import android.widget.ScrollView;

/** The scroll view around a screen's long content. */
public class ScrollContainerView extends ScrollView {
    public ScrollContainerView(Context context) {
        super(context);
    }
}
