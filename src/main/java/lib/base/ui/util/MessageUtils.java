/*
 * Static helpers for brief feedback. toast shows a short toast from a string resource.
 * copyToClipboard puts plain text on the system clipboard and then confirms with a toast. confirm
 * opens a DialogBuilder dialog whose OK button runs the listener.
 */
package lib.base.ui.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import app.dialog.DialogBuilder;

/**
 * Short messages: toasts, copying to the clipboard, and a yes/no question.
 */
public class MessageUtils {

    public static void toast(Context context, int textRes) {
        Toast.makeText(context, textRes, Toast.LENGTH_SHORT).show();
    }

    public static void copyToClipboard(Context context, String text, int toastRes) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is made with no label, only the text.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
        toast(context, toastRes);
    }

    public static void confirm(Context context, int titleRes, String message, DialogBuilder.ResultClickListener listener) {
        // Only OK carries the listener; Cancel is given none, so the caller hears nothing when the
        // user declines.
        DialogBuilder.create(context)
                .setTitle(titleRes)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, (View.OnClickListener) null)
                .show();
    }
}
