/*
 * Passes the context to ScrollView and adds nothing of its own.
 */
package lib.base.common.widget;

import android.content.Context;
import android.widget.ScrollView;

/**
 * A vertical scroll view.
 */
public class VerticalScrollView extends ScrollView {

    public VerticalScrollView(Context context) {
        super(context);
    }
}
