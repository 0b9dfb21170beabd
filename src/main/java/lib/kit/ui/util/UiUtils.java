package lib.kit.ui.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages to the user.
 */
public class UiUtils {

    public static void showToast(Context context, int stringRes) {
        Toast.makeText(context, stringRes, Toast.LENGTH_SHORT).show();
    }
}
