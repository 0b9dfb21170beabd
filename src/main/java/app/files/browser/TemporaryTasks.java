/*
 * Keeps an in-memory list of files pages handed over whole, as finished tasks shared by all
 * instances. addFile appends at the front and tells every registered instance through its
 * Listener. getTasks, find and remove read or change the same shared list. The shared state is
 * cleared the first time it is used under a new application object.
 */
package app.files.browser;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import dev.kit.download.data.model.TaskRequest;
import dev.kit.download.data.model.TaskStatus;

/** The files pages hand over whole (blob: and data: downloads) while the app runs. */
public class TemporaryTasks {
    public interface Listener {
        void onAdded(long id);

        void onChanged(long id);
    }

    /**
     * Copy-on-write lists let listeners be notified and tasks be read while other threads add or
     * remove entries.
     */
    private static final List<TemporaryTask> TASKS = new CopyOnWriteArrayList<>();
    private static final List<TemporaryTasks> REGISTERED = new CopyOnWriteArrayList<>();
    /**
     * Ids start at 1 and only grow. The reset in forThisApp does not rewind them.
     */
    private static long nextId = 1;
    private static Object app;
    private final Listener listener;

    public TemporaryTasks(Context context, Listener listener) {
        this.listener = listener;
    }

    /** The tasks live as long as the app; a new app (process) starts with none. */
    private static synchronized void forThisApp() {
        // When the application object changes, both the tasks and the registered listeners from
        // the old one are dropped.
        if (app != mark.via.BrowserApp.getInstance()) {
            app = mark.via.BrowserApp.getInstance();
            TASKS.clear();
            REGISTERED.clear();
        }
    }

    /**
     * Only registered instances get onAdded callbacks, and every instance reads the same shared
     * list.
     */
    public void register(Context context) {
        forThisApp();
        REGISTERED.add(this);
    }

    public void unregister(Context context) {
        REGISTERED.remove(this);
    }

    /** Lists a file a page handed over (written into the download folder). */
    public static synchronized TemporaryTask addFile(File file, String mimeType) {
        forThisApp();
        TemporaryTask task = new TemporaryTask();
        task.setId(nextId++);
        task.setFileName(file.getName());
        task.setMimeType(mimeType);
        task.setDirectory(file.getParent());
        task.setFileUri(Uri.fromFile(file));
        task.setTotalSize(file.length());
        task.setLoadedSize(file.length());
        task.setStatus(TaskStatus.SUCCESSFUL);
        // New files go to the front, so getTasks lists the newest first.
        TASKS.add(0, task);
        for (TemporaryTasks tasks : REGISTERED) {
            tasks.listener.onAdded(task.getId());
        }
        return task;
    }

    public Collection<TaskRequest> getTasks() {
        // Returns a snapshot, so callers can change it without touching the shared list.
        return new ArrayList<>(TASKS);
    }

    public TaskRequest find(long id) {
        for (TemporaryTask task : TASKS) {
            if (task.getId() == id) {
                return task;
            }
        }
        return null;
    }

    /**
     * Unknown ids are ignored. The file is removed only when asked, and the result of delete is
     * not checked.
     */
    public void remove(long id, boolean removeFile) {
        TaskRequest task = find(id);
        if (task != null) {
            TASKS.remove(task);
            if (removeFile) {
                new File(task.getFileUri().getPath()).delete();
            }
        }
    }
}
