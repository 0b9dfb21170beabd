/*
 * Writes a page's favicon as a PNG file named after the page's host, inside the icon directory
 * that IconUtils returns.
 */
package app.main.ui.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import app.url.util.IconUtils;
import app.webutil.UrlUtils;
import logging.core.Logger;

/**
 * Saves a page's favicon as PNG under the icon directory, one file per host.
 */
public class FaviconSaver {

    public static void saveFavicon(Context context, String url, Bitmap icon) {
        String host = UrlUtils.getHost(url);
        // Returns quietly when there is no host or no icon, so nothing is written for such a URL.
        if (host == null || host.isEmpty() || icon == null) return;
        File file = new File(IconUtils.getIconDirectory(context), host + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so Bitmap.compress ignores the quality value of 100. A later save
            // for the same host overwrites the file.
            icon.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Logger.logError(e);
        }
    }
}
