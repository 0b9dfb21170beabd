package app.url.util;

import android.content.Context;

import app.channel.ChannelReader;

import java.util.Locale;

import mark.via.BrowserApp;

/**
 * Device brand and build channel helpers.
 */
public class DeviceInfo {

    /**
     * Get the build channel of the app.
     *
     * @param context the context
     * @return the channel name, or "unknown" when none is found
     */
    public static String getAppId(Context context) {
        String appId = ChannelReader.getChannel(context.getApplicationContext());
        return appId != null ? appId : "unknown";
    }

    public static String getBrand() {
        return BrowserApp.getBrand();
    }

    public static String getBrandCode() {
        return hashToHex(getBrand());
    }

    public static boolean isHuawei() {
        return "huawei".equals(getBrand());
    }

    public static boolean isTestChannel() {
        return false;
    }

    public static boolean isTestChannelNotVivo() {
        return isTestChannel() && !isVivo();
    }

    public static boolean isOtherBrand() {
        return !isHuawei() && !isVivo();
    }

    public static boolean isEnabled() {
        return true;
    }

    public static boolean isVivo() {
        return "vivo".equals(getBrand());
    }

    // Hex code derived from the position-weighted characters of the string
    public static String hashToHex(String s) {
        int hash = 0;
        if (s != null) {
            for (int i = 0; i < s.length(); i++) {
                // int overflow is possible only for very long strings; a negative sum would give a
                // negative remainder and so an eight-digit hex string.
                hash += ((int) s.charAt(i)) * (i + 1);
            }
        }
        return Integer.toHexString(hash % 256).toUpperCase(Locale.ROOT);
    }

    /** The Android API level the app runs on. */
    public static final int sdkInt = android.os.Build.VERSION.SDK_INT;

    /** The device model that user agents name. */
    public String getUserAgentModel() {
        return android.os.Build.MODEL;
    }

    public static boolean isTv() {
        android.app.UiModeManager manager = (android.app.UiModeManager) mark.via.BrowserApp.getInstance()
                .getSystemService(android.content.Context.UI_MODE_SERVICE);
        return manager != null && manager.getCurrentModeType() == android.content.res.Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /** Reads the device again (the brand checks use android.os.Build, which is read as needed). */
    public static void refresh() {
    }
}
