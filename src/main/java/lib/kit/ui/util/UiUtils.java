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

    /** Opens the link in another app (the system's choice). */
    public static void openLink(Context context, String url) {
        try {
            context.startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url))
                    .addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (android.content.ActivityNotFoundException e) {
            showToast(context, url);
        }
    }

    public static void toast(Context context, int textRes) {
        showToast(context, textRes);
    }

    /** Asks to confirm (title, message); OK runs the listener. */
    public static void confirm(Context context, int titleRes, int messageRes, DialogBuilder.ResultClickListener listener) {
        DialogBuilder.create(context).setTitle(titleRes).setMessage(messageRes)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, listener).show();
    }
}
