/*
 * Reads full-screen state from the app settings, sizes dialog windows from the display metrics,
 * and hides the keyboard through KeyboardUtils.
 */
package app.url.util;

import android.content.Context;

import app.browser.data.prefs.AppSettings;

/**
 * Device and display state.
 */
public class DeviceUtils {

    /** Whether the browser runs full screen (status bar hidden), by the user's setting. */
    public static boolean isFullScreen(Context context) {
        return AppSettings.getInstance().isFullScreen();
    }

    /** Sizes a dialog fragment's window: nearly the screen's width, its content's height. */
    public static void adjust(androidx.fragment.app.DialogFragment fragment) {
        android.app.Dialog dialog = fragment.getDialog();
        // Before the dialog exists or has a window there is nothing to size.
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        // Width is the smaller of 90% of the screen and 480 dp; a 1080-pixel screen gives 972
        // unless 480 dp converts to fewer pixels. The width is multiplied by 9 before dividing by
        // 10, so integer maths loses little.
        int width = Math.min(fragment.getResources().getDisplayMetrics().widthPixels * 9 / 10,
                lib.common.ui.util.FocusUtils.dp2px(fragment.requireContext(), 480));
        dialog.getWindow().setLayout(width, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static void hideKeyboard(androidx.fragment.app.Fragment fragment) {
        if (fragment.getView() != null) {
            KeyboardUtils.hide(fragment.getView());
        }
    }
}
