/*
 * Answers from the package manager's system feature list; FEATURE_CAMERA_ANY counts front, back
 * and external cameras alike.
 */
package app.url.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * What the device's cameras can do.
 */
public class CameraUtils {

    public static boolean hasCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    public static boolean hasFlash(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }
}
