/*
 * Application that stores its single instance in a static field during onCreate and sets up
 * logging there; getInstance returns null until onCreate has run.
 */
package mark.via;

import android.app.Application;
import android.os.Build;

import java.util.Locale;

/**
 * The application: holds the process-wide context that the settings singletons read.
 */
public class BrowserApp extends Application {
    private static BrowserApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // A debug tree is planted only when no tree exists yet, so a second console tree is never
        // added.
        if (timber.log.Timber.treeCount() == 0) timber.log.Timber.plant(new timber.log.Timber.DebugTree());
        app.core.base.FileLogTree.plant(new java.io.File(getFilesDir(), "logs/app.log"));
    }

    public static BrowserApp getInstance() {
        return instance;
    }

    /** The device maker in lower case, as DeviceInfo compares it. */
    public static String getBrand() {
        // Locale.ROOT keeps the lower-casing the same in every device language, and a null brand
        // gives "".
        return Build.BRAND == null ? "" : Build.BRAND.toLowerCase(Locale.ROOT);
    }
}
