/*
 * Keeps site icons as files in files/icons. Saved or downloaded touch icons are named by host plus
 * "-touch.png", read back as scaled rounded drawables, and deleted by host or all at once.
 * getIconDirectory creates the folder on each call, so paths taken from it point to an existing
 * folder. Placeholders stand in when no file decodes.
 */
package app.url.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import app.webutil.UrlUtils;
import logging.core.Logger;

/**
 * Site icon files: favicons and touch icons, one file per host.
 */
public class IconUtils {

    public static String getIconDirectory(Context context) {
        File dir = new File(context.getFilesDir(), "icons");
        // The mkdirs result is ignored; a folder that already exists is fine.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** Where a page's icon is kept: the touch icon file the home page shows. */
    public static String getCacheDir(Context context) {
        return getIconDirectory(context);
    }

    private static File cachedFile(String dir, String url) {
        // Keyed by host only, so every page of one host shares one file; string concatenation
        // turns a null host into the name "null-touch.png".
        return new File(dir, UrlUtils.getHost(url) + "-touch.png");
    }

    /** The page's kept icon scaled to width x height with rounded corners, or null. */
    public static android.graphics.drawable.Drawable loadCachedImage(String dir, String url, int width, int height, int corner) {
        // Passes just the file name, because loadFileImage joins it with dir again.
        return loadFileImage(dir, cachedFile(dir, url).getName(), width, height, corner);
    }

    public static android.graphics.drawable.Drawable loadFileImage(String dir, String name, int width, int height, int corner) {
        // A missing or undecodable file makes decodeFile return null, and so this method returns
        // null.
        android.graphics.Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(new File(dir, name).getPath());
        if (bitmap == null) return null;
        androidx.core.graphics.drawable.RoundedBitmapDrawable drawable = androidx.core.graphics.drawable.RoundedBitmapDrawableFactory.create(
                mark.via.BrowserApp.getInstance().getResources(), android.graphics.Bitmap.createScaledBitmap(bitmap, width, height, true));
        drawable.setCornerRadius(corner);
        return drawable;
    }

    public static android.graphics.drawable.Drawable createColorPlaceholder(int corner, int color) {
        android.graphics.drawable.GradientDrawable drawable = new android.graphics.drawable.GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(corner);
        return drawable;
    }

    /** A grey rounded square where an entry has no icon. */
    public static android.graphics.drawable.Drawable createDefaultPlaceholder(Context context, int corner) {
        return createColorPlaceholder(corner, 0xFFBDBDBD);
    }

    /** Keeps the picked image as the page's icon. */
    public static void saveCachedImage(String dir, String path, String url) {
        try {
            // REPLACE_EXISTING overwrites an older icon; a failed copy is only logged, so callers
            // learn nothing of it.
            Files.copy(new File(path).toPath(), cachedFile(dir, url).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            Logger.logError(e);
        }
    }

    public static void deleteCachedImage(String dir, String url) {
        // The delete result is ignored, so a missing file is no error.
        cachedFile(dir, url).delete();
    }

    /** Deletes the icon directory's files; false when one of them stays. */
    public static boolean delete(String dir) {
        boolean deleted = true;
        File[] files = new File(dir).listFiles();
        // A missing or unreadable dir lists as null, counts as nothing to delete and returns true.
        for (File file : files == null ? new File[0] : files) {
            // The &= keeps false once any delete fails, but the loop still tries the remaining
            // files.
            deleted &= file.delete();
        }
        return deleted;
    }

    /** Downloads a page's touch icon into dir as HOST-touch.png. */
    public static void saveIcon(String dir, String iconUrl, String pageUrl) {
        String host = UrlUtils.getHost(pageUrl);
        // Nothing is fetched without a host to name the file, or unless UrlUtils.hasHttpScheme
        // accepts the icon URL.
        if (host == null || host.isEmpty() || !UrlUtils.hasHttpScheme(iconUrl)) return;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(iconUrl).openConnection();
            // try-with-resources closes the stream, and finally disconnects even when the copy
            // fails. An HTTP error status makes getInputStream throw, and that is logged like any
            // other IO error.
            try (InputStream in = connection.getInputStream()) {
                Files.copy(in, new File(dir, host + "-touch.png").toPath(), StandardCopyOption.REPLACE_EXISTING);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            Logger.logError(e);
        }
    }

    /** A toolbar or menu icon from a drawable; desc names it for accessibility. */
    public static android.graphics.drawable.Drawable createIcon(Context context, int drawableRes, int descRes) {
        return context.getDrawable(drawableRes);
    }

    /** The saved touch icon of a page's host, as a file URL (the page shows nothing when it is missing). */
    public static String getIconUrl(String pageUrl) {
        // Built without checking that the file exists; getIconDirectory creates the folder as a
        // side effect.
        return "file://" + new File(getIconDirectory(mark.via.BrowserApp.getInstance()), UrlUtils.getHost(pageUrl) + "-touch.png");
    }
}
