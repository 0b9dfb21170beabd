/*
 * Maps a page URL to its host and checks whether files/icons holds that host's png; nothing is
 * downloaded or decoded here.
 */
package app.url.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;

import app.webutil.UrlUtils;

/**
 * The saved favicon of a page's host (files/icons/HOST.png), or null when none is saved.
 */
public class FaviconUtils {

    public static Uri getFaviconUri(Context context, String url) {
        String host = UrlUtils.getHost(url);
        if (host == null || host.isEmpty()) {
            return null;
        }
        File file = new File(new File(context.getFilesDir(), "icons"), host + ".png");
        // A file that does not exist gives null rather than a URI to nothing.
        return file.exists() ? Uri.fromFile(file) : null;
    }
}
