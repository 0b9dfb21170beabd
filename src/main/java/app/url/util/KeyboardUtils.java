/*
 * Gathers unrelated static helpers: showing and hiding the soft keyboard through
 * InputMethodManager, toasts, the storage permission check, intents to app stores, system settings
 * and a restart, and preview strings from the app's resources. The only state is summary, filled
 * by refresh and read by getSummary, so getSummary returns an empty string until refresh has run.
 */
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

    /**
     * Named for the keyboard, but its one caller (SearchEngines.getDefaultEngineId) uses it to pick
     * the Baidu fallback: true on a device set to mainland China, as the engine list tells China.
     */
    public static boolean isKeyboardShown() {
        // Compares only the default locale's country, upper-cased with ROOT so that locale rules
        // cannot change the letters; the language is not consulted.
        return "CN".equals(java.util.Locale.getDefault().getCountry().toUpperCase(java.util.Locale.ROOT));
    }

    /** Opens the package's page in an app store, or on the web when no store is installed. */
    public static void openAppInStore(Activity activity, String packageName) {
        try {
            // A device with no app for market: URIs throws ActivityNotFoundException, which
            // switches to the web page; if that has no handler either, the exception leaves this
            // method.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static void openSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        // NEW_TASK lets the call work from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void hideKeyboard(android.view.View view) {
        android.view.inputmethod.InputMethodManager manager = (android.view.inputmethod.InputMethodManager)
                view.getContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        // Uses the view's window token, so the view must be attached; flags 0 hide the keyboard
        // however it was opened.
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Tells the user that a permission the action needs was refused. */
    public static void showPermissionHint(Context context) {
        android.widget.Toast.makeText(context, via.mod.R.string.permission_denied, android.widget.Toast.LENGTH_SHORT).show();
    }

    /**
     * Whether the storage permission that file access needs below Android 10 is granted; asks for
     * it (request code requestCode) when not.
     */
    public static boolean checkPermission(androidx.fragment.app.Fragment fragment, int requestCode) {
        // From API 29 the permission is not needed, so true returns without asking. Otherwise the
        // request goes through the activity, its answer arrives later in the activity's permission
        // callback with requestCode, and false returns at once.
        if (android.os.Build.VERSION.SDK_INT >= 29 || fragment.requireContext().checkSelfPermission(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == android.content.pm.PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        fragment.requireActivity().requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        return false;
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
        // Always false.
        return false;
    }

    /** The sample text of the text size preview. */
    public static String getMaxBufferSize() {
        return BrowserApp.getInstance().getString(via.mod.R.string.preview_text);
    }

    /** The sample text the dimming preview shows. */
    public static String getLabel() {
        return BrowserApp.getInstance().getString(via.mod.R.string.preview_text);
    }

    /**
     * Shared by all callers and empty until refresh runs.
     */
    private static String summary = "";

    /** Reads again what the About page shows under the version: the WebView in use. */
    public static void refresh() {
        android.content.pm.PackageInfo webView = androidx.webkit.WebViewCompat.getCurrentWebViewPackage(BrowserApp.getInstance());
        // With no WebView package the summary becomes empty rather than null.
        summary = webView == null ? "" : "WebView " + webView.versionName;
    }

    public static String getSummary() {
        return summary;
    }
    public static void showPermissionDenied(Context context) {
        android.widget.Toast.makeText(context, via.mod.R.string.permission_denied, android.widget.Toast.LENGTH_SHORT).show();
    }

    public static void showKeyboard(View view) {
        // Focus comes first, since the keyboard attaches to the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    /** Starts the browser again from its launcher screen, closing the screens that are open. */
    public static void restartApp(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Without a launcher intent nothing restarts and the open screens stay.
        if (intent == null) {
            return;
        }
        // makeRestartActivityTask clears the task and starts the launcher activity as its new
        // root.
        context.startActivity(Intent.makeRestartActivityTask(intent.getComponent()));
        // Only an Activity context can be finished here; other contexts leave their caller
        // running.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
