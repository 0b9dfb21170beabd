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
}
