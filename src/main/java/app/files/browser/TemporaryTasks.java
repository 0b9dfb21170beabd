package app.files.browser;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import dev.kit.download.Downloads;
import dev.kit.download.data.model.TaskRequest;
import dev.kit.download.data.model.TaskStatus;
import dev.kit.download.util.FileNameUtils;

/** The files pages hand over whole (blob: and data: downloads) while the app runs. */
public class TemporaryTasks {
    public interface Listener {
        void onAdded(long id);

        void onChanged(long id);
    }

    private static final List<TemporaryTask> TASKS = new CopyOnWriteArrayList<>();
    private static final List<TemporaryTasks> REGISTERED = new CopyOnWriteArrayList<>();
    private static long nextId = 1;
    private final Listener listener;

    public TemporaryTasks(Context context, Listener listener) {
        this.listener = listener;
    }

    public void register(Context context) {
        REGISTERED.add(this);
    }

    public void unregister(Context context) {
        REGISTERED.remove(this);
    }

    /** Writes a handed-over file into the download folder and lists it; null when writing fails. */
    public static synchronized TemporaryTask add(Context context, String name, String mimeType, byte[] data) {
        File file = new File(Downloads.getDirectory(context), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (Exception e) {
            timber.log.Timber.w(e);
            return null;
        }
        TemporaryTask task = new TemporaryTask();
        task.setId(nextId++);
        task.setFileName(name);
        task.setMimeType(mimeType);
        task.setDirectory(file.getParent());
        task.setFileUri(Uri.fromFile(file));
        task.setTotalSize(data.length);
        task.setLoadedSize(data.length);
        task.setStatus(TaskStatus.SUCCESSFUL);
        TASKS.add(0, task);
        for (TemporaryTasks tasks : REGISTERED) {
            tasks.listener.onAdded(task.getId());
        }
        return task;
    }

    /** A page's blob: download, handed over as a data: URL ("data:MIME;base64,..."). */
    public static TemporaryTask addDataUrl(Context context, String url, String dataUrl) {
        int comma = dataUrl.indexOf(',');
        if (!dataUrl.startsWith("data:") || comma < 0) {
            return null;
        }
        String meta = dataUrl.substring(5, comma);
        String mimeType = meta.split(";")[0].isEmpty() ? "application/octet-stream" : meta.split(";")[0];
        String body = dataUrl.substring(comma + 1);
        byte[] data = meta.endsWith(";base64") ? android.util.Base64.decode(body, android.util.Base64.DEFAULT)
                : Uri.decode(body).getBytes(java.nio.charset.StandardCharsets.UTF_8);
        return add(context, FileNameUtils.guessFileName(url, null, mimeType), mimeType, data);
    }

    public Collection<TaskRequest> getTasks() {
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
