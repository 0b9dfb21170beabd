/*
 * Keeps a single background image at a fixed path in the app's private files folder; save copies
 * the chosen file there, replacing any earlier one, and clear deletes it.
 */
package app.browser.ui.wallpaper;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import timber.log.Timber;

/**
 * The home page background image, kept as files/wallpaper.png while an image is the background.
 */
public class WallpaperFiles {
    public static File getFile(Context context) {
        return new File(context.getFilesDir(), "wallpaper.png");
    }

    public static void clear(Context context) {
        getFile(context).delete();
    }

    public static void save(Context context, String path) {
        try {
            // The bytes are copied as they are, whatever the source format, so the .png name does
            // not mean the data is PNG; a failed copy is only logged.
            Files.copy(new File(path).toPath(), getFile(context).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            Timber.e(e);
        }
    }
}
