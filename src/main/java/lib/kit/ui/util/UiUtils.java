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

    /** Copies the text and says so with the toast string. */
    public static void copyText(Context context, String text, int toastRes) {
        if (text == null) {
            return;
        }
        android.content.ClipboardManager clipboard =
                (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(android.content.ClipData.newPlainText(null, text));
        showToast(context, toastRes);
    }
}
