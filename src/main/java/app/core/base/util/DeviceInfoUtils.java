/*
 * Builds a four-line text summary of the device, the Android release and API level, the WebView
 * package and the app package.
 */
package app.core.base.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import androidx.webkit.WebViewCompat;

/**
 * The device facts an issue report starts with.
 */
public class DeviceInfoUtils {

    public static String getInfo(Context context) {
        // This is null when no WebView provider is available, and the report then shows a dash.
        PackageInfo webView = WebViewCompat.getCurrentWebViewPackage(context);
        return "Device: " + Build.MANUFACTURER + " " + Build.MODEL
                + "\nAndroid: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")"
                + "\nWebView: " + (webView == null ? "-" : webView.packageName + " " + webView.versionName)
                + "\nApp: " + context.getPackageName();
    }
}
