/*
 * Static helpers that show short toasts and OK or OK/cancel dialogs through DialogBuilder, copy
 * text to the clipboard, open links, show the keyboard and shake a view. Many methods are other
 * names that forward to showToast, showMessage, confirm, copyToClipboard or shake, so changing a
 * base method changes all of its aliases.
 */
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
        // The cast picks which setPositiveButton overload receives null; the dialog gets an OK
        // button with no listener of its own.
        DialogBuilder.create(context).setTitle(titleRes).setMessage(messageRes)
                .setPositiveButton(android.R.string.ok, (android.view.View.OnClickListener) null).show();
    }

    public static void showToastRes(Context context, int textRes) {
        showToast(context, textRes);
    }

    /** Copies the text and says so with the toast string. */
    public static void copyText(Context context, String text, int toastRes) {
        // A null text returns early, so no clip is set and no toast is shown.
        if (text == null) {
            return;
        }
        android.content.ClipboardManager clipboard =
                (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip has a null label, whereas copyTextWithLabel and copyToClipboard use the text
        // itself as the label.
        clipboard.setPrimaryClip(android.content.ClipData.newPlainText(null, text));
        showToast(context, toastRes);
    }

    public static void toast(Context context, int textRes) {
        showToast(context, textRes);
    }

    public static void showMessage(Context context, String title, String message) {
        DialogBuilder.create(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, (android.view.View.OnClickListener) null).show();
    }

    public static void confirm(Context context, int titleRes, int messageRes, DialogBuilder.ResultClickListener listener) {
        // Resolves both string resources first, so the text and resource forms share one dialog
        // builder, confirmText.
        confirmText(context, context.getString(titleRes), context.getString(messageRes), listener);
    }

    public static void showConfirmDialog(Context context, int titleRes, int messageRes, DialogBuilder.ResultClickListener listener) {
        confirm(context, titleRes, messageRes, listener);
    }

    public static void confirmText(Context context, String title, String message, DialogBuilder.ResultClickListener listener) {
        // Only the OK button gets the listener; cancel has none.
        DialogBuilder.create(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, (android.view.View.OnClickListener) null).show();
    }

    /** Opens the link in another app (the system's choice). */
    public static void openLink(Context context, String url) {
        try {
            // FLAG_ACTIVITY_NEW_TASK lets the start work from a non-activity context.
            context.startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url))
                    .addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (android.content.ActivityNotFoundException e) {
            // When no app handles the link, the URL itself is shown as a toast.
            showToast(context, url);
        }
    }


    /** Puts text on the clipboard and shows the toast message. */
    public static void copyTextWithLabel(Context context, String text, String message) {
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(android.content.ClipData.newPlainText(text, text));
        showToast(context, message);
    }
    public static void toast(Context context, String text) {
        showToast(context, text);
    }

    /** Puts the text on the clipboard and confirms it with a toast. */
    public static void copyToClipboard(Context context, String text, int toastRes) {
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(android.content.ClipData.newPlainText(text, text));
        showToast(context, toastRes);
    }

    public static void showKeyboard(android.view.View view) {
        // Focus comes first, because the input method shows only for the focused view.
        view.requestFocus();
        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)
                view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    /** A short sideways shake that marks a field as wrong. */
    public static void shake(android.view.View view) {
        // Moves right by a twentieth of the width (for example, 20 px for a 400 px view) in 60 ms,
        // then back to 0 in another 60 ms.
        view.animate().translationX(view.getWidth() / 20f).setDuration(60)
                .withEndAction(() -> view.animate().translationX(0).setDuration(60).start()).start();
    }

    /** A short message (a toast). */
    public static void showMessage(Context context, int textRes) {
        showToast(context, textRes);
    }

    public static void showMessage(Context context, String text) {
        showToast(context, text);
    }

    public static void markError(android.widget.EditText editText) {
        // Marks the field only by shaking it; no error text is set.
        shake(editText);
    }

    /** Copies the text and confirms it (the history list's name for copying a link). */
    public static void showInfo(Context context, String text, int toastRes) {
        copyToClipboard(context, text, toastRes);
    }

    public static void showMessageRes(Context context, int titleRes, String message) {
        // Resolves the title resource and shows a dialog with an OK button, not a toast.
        showMessage(context, context.getString(titleRes), message);
    }

    public static void showTextToast(Context context, String text) {
        showToast(context, text);
    }
}
