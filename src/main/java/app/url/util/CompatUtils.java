package app.url.util;

import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

/**
 * System bar handling across Android versions.
 */
public class CompatUtils {
    /** Whether the app draws behind the system bars (Android 15 and later always do). */
    public static boolean edgeToEdge = android.os.Build.VERSION.SDK_INT >= 35;

    public static void setFullScreen(Window window, boolean fullScreen) {
        if (window == null) {
            return;
        }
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
}
