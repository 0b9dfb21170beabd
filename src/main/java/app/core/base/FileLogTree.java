/*
 * Appends every Timber message to a file as one line of time, level letter, tag and text. plant
 * swaps in a new file tree and leaves other trees alone. log reopens the file in append mode for
 * each message, so nothing is held open between calls.
 */
package app.core.base;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

/**
 * The app's log file: every message from Timber is appended to it with its time and level.
 */
public class FileLogTree extends Timber.Tree {
    private final File file;

    public FileLogTree(File file) {
        this.file = file;
    }

    /** Logs to this file from now on (in place of an earlier log file of this process). */
    public static void plant(File file) {
        // Any earlier FileLogTree is removed first, so messages never go to two log files at once.
        for (Timber.Tree tree : Timber.forest()) {
            if (tree instanceof FileLogTree) {
                Timber.uproot(tree);
            }
        }
        Timber.plant(new FileLogTree(file));
    }

    public String getFilePath() {
        return file.getAbsolutePath();
    }

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        String time = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.ROOT).format(new Date());
        // ERROR and anything above it, such as ASSERT, show as E; VERBOSE and DEBUG both show as
        // D.
        String level = priority >= Log.ERROR ? "E" : priority == Log.WARN ? "W" : priority == Log.INFO ? "I" : "D";
        // Writes from different threads through this tree are serialized, so their lines do not
        // interleave.
        synchronized (this) {
            File dir = file.getParentFile();
            if (dir != null) {
                // The folder is recreated for each message, so logging resumes if the directory
                // was deleted.
                dir.mkdirs();
            }
            try (PrintWriter out = new PrintWriter(new FileWriter(file, true))) {
                out.println(time + " " + level + "/" + (tag == null ? "" : tag) + ": " + message);
            } catch (IOException ignored) {
                // a log that cannot be written is dropped
            }
        }
    }
}
