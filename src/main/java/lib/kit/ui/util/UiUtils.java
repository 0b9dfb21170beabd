package lib.kit.ui.util;

import android.content.Context;
import android.widget.Toast;

import app.dialog.DialogBuilder;

/**
 * Toasts and information dialogs.
 */
public class UiUtils {

    public static void showToast(Context context, int textRes) {
        Toast.makeText(context, textRes, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showInfo(Context context, int titleRes, int messageRes) {
        DialogBuilder.create(context).setTitle(titleRes).setMessage(messageRes)
                .setPositiveButton(android.R.string.ok, (android.view.View.OnClickListener) null).show();
    }

    public static void showToastRes(Context context, int textRes) {
        showToast(context, textRes);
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
