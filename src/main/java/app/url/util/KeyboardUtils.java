package app.url.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import mark.via.BrowserApp;

/**
 * Keyboard state, and jumps to the system's store and settings screens.
 */
public class KeyboardUtils {

    public static boolean isKeyboardShown() {
        InputMethodManager imm = (InputMethodManager) BrowserApp.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm != null && imm.isAcceptingText();
    }

    /** Opens the package's page in an app store, or on the web when no store is installed. */
    public static void openAppInStore(Activity activity, String packageName) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static void openSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void hideKeyboard(android.view.View view) {
        android.view.inputmethod.InputMethodManager manager = (android.view.inputmethod.InputMethodManager)
                view.getContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Tells the user that a permission the action needs was refused. */
    public static void showPermissionHint(Context context) {
        android.widget.Toast.makeText(context, via.mod.R.string.permission_denied, android.widget.Toast.LENGTH_SHORT).show();
    }

    /** The sample text that previews a text size. */
    public static String getText() {
        return BrowserApp.getInstance().getString(via.mod.R.string.sites_sample_text);
    }

    public static void hide(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Whether the keyboard-side search extras are on; nothing here turns them on. */
    public static boolean isEnabled() {
        return false;
    }
    public static void showPermissionDenied(Context context) {
        android.widget.Toast.makeText(context, via.mod.R.string.permission_denied, android.widget.Toast.LENGTH_SHORT).show();
    }

    public static void showKeyboard(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }
}
