/*
 * Asks the media scanner to index a file, but only for file: URIs, whose path is a real file path;
 * content: and other URIs are left alone.
 */
package app.browser.files;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Tells the media store about a file written as a plain file, so galleries and file apps list it.
 */
public class MediaScanner {

    public static void scanFile(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            MediaScannerConnection.scanFile(context, new String[]{uri.getPath()}, null, null);
        }
    }
}
