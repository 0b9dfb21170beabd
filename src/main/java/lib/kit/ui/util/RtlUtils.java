/*
 * Reports right-to-left by reading the layout direction from the context's current resource
 * configuration.
 */
package lib.kit.ui.util;

import android.content.Context;
import android.view.View;

/**
 * Layout direction.
 */
public class RtlUtils {

    public static boolean isRtl(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
