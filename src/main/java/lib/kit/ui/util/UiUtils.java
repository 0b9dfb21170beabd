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

    /** Puts text on the clipboard and says so with the toast textRes. */
    public static void copyText(Context context, String text, int textRes) {
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(android.content.ClipData.newPlainText(text, text));
        showToast(context, textRes);
    }
}
