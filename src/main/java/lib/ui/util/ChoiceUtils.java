/*
 * Looks up a label in a string-array resource by its index.
 */
package lib.ui.util;

import android.content.Context;

/**
 * Labels of choice lists.
 */
public class ChoiceUtils {

    /** The label at this index of a string array, or "" when out of range. */
    public static String choiceLabel(Context context, int arrayRes, int index) {
        String[] labels = context.getResources().getStringArray(arrayRes);
        // Example: with three labels, index 3 or -1 gives "".
        return index >= 0 && index < labels.length ? labels[index] : "";
    }
}
