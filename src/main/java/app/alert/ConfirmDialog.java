/*
 * Builds a two-button dialog once in the constructor and shows it on demand; only the positive
 * button runs the given action.
 */
package app.alert;

import android.app.Activity;

import app.dialog.DialogBuilder;

/**
 * Asks to confirm an action: a title, a message and OK/Cancel; OK runs the action.
 */
public class ConfirmDialog {
    private final DialogBuilder builder;

    public ConfirmDialog(Activity activity, String title, int messageRes, Runnable onConfirm) {
        // The cast on null picks the setNegativeButton overload that takes a View.OnClickListener;
        // the positive lambda ignores its view and result arguments.
        builder = DialogBuilder.create(activity)
                .setTitle(title)
                .setMessage(messageRes)
                .setNegativeButton(android.R.string.cancel, (android.view.View.OnClickListener) null)
                .setPositiveButton(android.R.string.ok, (view, result) -> onConfirm.run());
    }

    public void show() {
        builder.show();
    }
}
