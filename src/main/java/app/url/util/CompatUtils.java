/*
 * Wraps Window and WindowInsets calls for the status and navigation bars. The colour setters and
 * the theme colour pair find the window through FocusUtils.getWindow and do nothing when it is
 * null. The insets helpers install listeners that rewrite padding each time insets are dispatched.
 * loadThemeColors returns the pair in the order saveThemeColors reads it: status first, navigation
 * second.
 */
package app.url.util;

import android.view.View;
import android.content.Context;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

/**
 * System bar handling across Android versions.
 */
public class CompatUtils {
    /** Whether the app draws behind the system bars: the developer switch, applied at start (Shell). */
    public static boolean edgeToEdge;
    /** Whether the app may draw behind the system bars on the user's choice (Android 10 and later). */
    public static final boolean IS_SUPPORTED = android.os.Build.VERSION.SDK_INT >= 29;

    public static void setFullScreen(Window window, boolean fullScreen) {
        if (window == null) {
            return;
        }
        // With no controller there is nothing to toggle, so the call returns quietly; only the
        // status bar is hidden or shown, and the navigation bar stays.
        WindowInsetsController controller = window.getInsetsController();
        if (controller == null) {
            return;
        }
        if (fullScreen) {
            controller.hide(WindowInsets.Type.statusBars());
        } else {
            controller.show(WindowInsets.Type.statusBars());
        }
    }

    public static void setStatusBarColor(Context context, int color) {
        Window window = lib.common.ui.util.FocusUtils.getWindow(context);
        if (window != null) {
            window.setStatusBarColor(color);
        }
    }

    public static void setNavigationBarColor(Context context, int color) {
        Window window = lib.common.ui.util.FocusUtils.getWindow(context);
        if (window != null) {
            window.setNavigationBarColor(color);
        }
    }

    /** Pads the top view by the status bar and the bottom view by the navigation bar (either may be null). */
    public static void attachViews(View top, View middle, View bottom) {
        // The listener goes on top, or on bottom when top is null, so at least one of them must be
        // non-null; middle is not used.
        View root = top != null ? top : bottom;
        root.setOnApplyWindowInsetsListener((v, insets) -> {
            android.graphics.Insets bars = insets.getInsets(WindowInsets.Type.systemBars());
            // Only the top padding of top and the bottom padding of bottom are replaced, so the
            // other sides keep their layout values and repeated dispatches do not add up.
            if (top != null) top.setPadding(top.getPaddingLeft(), bars.top, top.getPaddingRight(), top.getPaddingBottom());
            if (bottom != null) bottom.setPadding(bottom.getPaddingLeft(), bottom.getPaddingTop(), bottom.getPaddingRight(), bars.bottom);
            // Returning the insets unconsumed lets child views still receive them.
            return insets;
        });
    }

    /** The status and navigation bar colours, to be put back later with saveThemeColors. */
    public static int[] loadThemeColors(Context context) {
        Window window = lib.common.ui.util.FocusUtils.getWindow(context);
        // Null when no window is found; saveThemeColors then does nothing.
        return window == null ? null : new int[]{window.getStatusBarColor(), window.getNavigationBarColor()};
    }

    public static void saveThemeColors(Context context, int[] colors) {
        if (colors != null) {
            setStatusBarColor(context, colors[0]);
            setNavigationBarColor(context, colors[1]);
        }
    }

    /** Pads the view by the system bars it lies under. */
    public static void applySystemBarInsets(View view) {
        view.setOnApplyWindowInsetsListener((v, insets) -> {
            android.graphics.Insets bars = insets.getInsets(WindowInsets.Type.systemBars());
            // All four sides are replaced, so padding set in the layout is lost once insets
            // arrive.
            v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            return insets;
        });
    }

    public static boolean isSystemBarHidden(View view) {
        WindowInsets insets = view.getRootWindowInsets();
        // Without insets, as happens before the view is attached, this reports the bars as hidden.
        return insets == null || !insets.isVisible(WindowInsets.Type.systemBars());
    }
}
