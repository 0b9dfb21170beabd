/*
 * Lists the files in a folder under the app's private files directory as finished tasks, so they
 * can be shown alongside downloads. Each file becomes a SharedTask. Its id is negative and its
 * size, type and time come from the file itself. delete removes the file a task points to.
 */
package app.files.browser;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import dev.kit.download.data.model.TaskRequest;
import dev.kit.download.data.model.TaskStatus;
import dev.kit.download.util.MimeUtils;

/** Files other apps shared into the app's "shared" folder, listed with the downloads. */
public final class SharedTasks {
    /**
     * The folder name callers pass in; it is resolved under context.getFilesDir().
     */
    public static final String DIRECTORY = "shared";

    private SharedTasks() {
    }

    public static Collection<TaskRequest> getTasks(Context context, String directory) {
        List<TaskRequest> tasks = new ArrayList<>();
        // listFiles returns null if the folder is missing or is not a directory, and that gives an
        // empty list.
        File[] files = new File(context.getFilesDir(), directory).listFiles();
        if (files == null) {
            return tasks;
        }
        for (File file : files) {
            SharedTask task = new SharedTask();
            // Ids run -1, -2, … in listing order and are not stable between calls. Being negative
            // keeps them apart from the ids TemporaryTasks counts up from 1.
            task.setId(-(tasks.size() + 1));
            task.setFileName(file.getName());
            String name = file.getName();
            // The text after the last dot is the extension, e.g. "a.tar.gz" gives "gz". A name
            // with no dot passes the whole name, because lastIndexOf returns -1 and -1+1 = 0.
            task.setMimeType(MimeUtils.getMimeType(name.substring(name.lastIndexOf('.') + 1), "application/octet-stream"));
            task.setDirectory(file.getParent());
            task.setFileUri(Uri.fromFile(file));
            task.setTotalSize(file.length());
            task.setLoadedSize(file.length());
            // lastModified is in milliseconds, so this stores seconds.
            task.setCreatedTime(file.lastModified() / 1000);
            task.setStatus(TaskStatus.SUCCESSFUL);
            tasks.add(task);
        }
        return tasks;
    }

    public static boolean delete(Context context, TaskRequest task) {
        // Returns false when the file is already gone or cannot be deleted.
        return new File(task.getFileUri().getPath()).delete();
    }
}
