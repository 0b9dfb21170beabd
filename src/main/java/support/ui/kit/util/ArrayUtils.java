package support.ui.kit.util;

import android.content.Context;

/**
 * String-array resources.
 */
public class ArrayUtils {

    public static String getItem(Context context, int arrayRes, int index) {
        return context.getResources().getStringArray(arrayRes)[index];
    }
}
