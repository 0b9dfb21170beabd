/*
 * Returns the manifest meta-data value named "channel", or null when the app has no meta-data, the
 * key is missing or holds a non-text value, or the package lookup fails.
 */
package app.channel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the build channel from the manifest's "channel" meta-data.
 */
public class ChannelReader {

    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle data = info.metaData;
            return data == null ? null : data.getString("channel");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
