/*
 * Runs downloads. start builds a TaskRequest, inserts it into the TaskStore and hands its id to
 * resume, which queues run on a three-thread pool. The running map is shared between callers and
 * workers: a key means the task is queued or running, and pause flips its value to false so the
 * worker stops at its next chunk. run picks or creates the target, asks for the rest with a Range
 * header when bytes already exist, streams into it, and reports progress and every status change
 * through the store.
 */
package dev.kit.download;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.browser.common.util.DocumentUtils;
import app.files.settings.SettingsProvider;
import dev.kit.download.data.model.TaskRequest;
import dev.kit.download.data.model.TaskStatus;
import dev.kit.download.util.FileNameUtils;

/** The download engine: tasks run over HTTP on a small pool and write into their directory. */
public final class Downloads {
    private static TaskStore store;
    private static final ExecutorService pool = Executors.newFixedThreadPool(3);
    /**
     * A key is present while a worker for that id is queued or running, and a value of false means
     * a pause was asked for. Keys are removed only inside run when the worker ends, so resume
     * cannot queue a second run of the same task.
     */
    private static final Map<Long, Boolean> running = new ConcurrentHashMap<>();

    private Downloads() {
    }

    /**
     * Keeps one store per application context. A call with a different application context
     * replaces it, so earlier holders keep the old instance and its listeners.
     */
    public static synchronized TaskStore getStore(Context context) {
        if (store == null || store.context != context.getApplicationContext()) {
            store = new TaskStore(context.getApplicationContext());
        }
        return store;
    }

    /** The folder new downloads go to: the download path setting, else the app's Download folder. */
    public static String getDirectory(Context context) {
        return SettingsProvider.getInstance().getDownloadPath();
    }

    /** Starts a download of url (what a page's link or download hook hands over); returns its id. */
    public static long start(Context context, String url, String contentDisposition, String mimeType) {
        TaskRequest task = new TaskRequest();
        task.setUrl(url);
        task.setFileName(FileNameUtils.guessFileName(url, contentDisposition, mimeType));
        // An empty or null type falls back to the generic binary type.
        task.setMimeType(TextUtils.isEmpty(mimeType) ? "application/octet-stream" : mimeType);
        task.setDirectory(getDirectory(context));
        task.setVisible(true);
        long id = getStore(context).insert(task);
        // insert returns -1 when the row could not be written. Such a task is not started, and the
        // -1 goes back to the caller.
        if (id > 0) {
            resume(context, id);
        }
        return id;
    }

    /** Starts a download under the file name a page gave (its type from the name's extension). */
    public static long startNamed(Context context, String url, String name) {
        // The dot > 0 test skips names with no dot and names that only start with one, such as
        // ".x"; these get a null type.
        int dot = name.lastIndexOf('.');
        String mimeType = dot > 0 ? dev.kit.download.util.MimeUtils.getMimeType(name.substring(dot + 1), null) : null;
        // Passes the name as an attachment Content-Disposition so the name guess in start takes it
        // from there.
        return start(context, url, "attachment; filename=\"" + name + "\"", mimeType);
    }

    public static void resume(Context context, long id) {
        TaskStore tasks = getStore(context);
        TaskRequest task = tasks.get(id);
        // Does nothing for an unknown id or for one that already has a worker, so repeated taps
        // queue only one run.
        if (task == null || running.containsKey(id)) {
            return;
        }
        running.put(id, true);
        // PENDING is stored while the task waits in the pool. run switches it to RUNNING once the
        // server has answered.
        tasks.setStatus(task, TaskStatus.PENDING);
        pool.execute(() -> run(tasks, task));
    }

    public static void pause(Context context, long id) {
        // Only marks the request; the worker notices before writing its next chunk. An id with no
        // worker is left untouched, because replace skips absent keys.
        running.replace(id, false);
    }

    /** Drops what was written and downloads again from the start. */
    public static void restart(Context context, long id) {
        TaskRequest task = getStore(context).get(id);
        if (task == null) {
            return;
        }
        // Clearing loadedSize makes run start at byte 0 for a document-tree target. A plain file
        // is deleted, so its length, which is the offset run uses there, is also 0. The file URI
        // stays set, so run keeps the same name instead of picking a free one.
        task.setLoadedSize(0);
        if (task.getFileUri() != null && "file".equals(task.getFileUri().getScheme())) {
            new File(task.getFileUri().getPath()).delete();
        }
        resume(context, id);
    }

    private static void run(TaskStore tasks, TaskRequest task) {
        long id = task.getId();
        HttpURLConnection connection = null;
        try {
            // A new task (no file yet) gets a free name; a paused or failed one goes on with its file.
            boolean fresh = task.getFileUri() == null, tree = task.getDirectory().startsWith("content://");
            File file = new File(task.getDirectory(), task.getFileName());
            if (tree && fresh) {
                task.setFileUri(DocumentUtils.createDocument(tasks.context, task.getDirectory(), task.getFileName(), task.getMimeType()));
            } else if (!tree) {
                // Plain directories are created as needed. Name clashes are resolved only for a
                // fresh task.
                file.getParentFile().mkdirs();
                String name = task.getFileName();
                // The extension starts at the last dot unless that dot is at index 0, so a name
                // like ".cfg" counts as having none. Example: with "a.pdf" and "a (1).pdf"
                // present, a fresh task ends up with "a (2).pdf".
                int dot = name.lastIndexOf('.') > 0 ? name.lastIndexOf('.') : name.length();
                for (int n = 1; fresh && file.exists(); n++) {
                    file = new File(task.getDirectory(), name.substring(0, dot) + " (" + n + ")" + name.substring(dot));
                }
                task.setFileName(file.getName());
                task.setFileUri(Uri.fromFile(file));
            }
            // This is the resume offset. For a tree it is the count saved in the task; for a file
            // it is what is on disk, so bytes written but not yet saved still count.
            long start = tree ? task.getLoadedSize() : file.length();
            connection = (HttpURLConnection) new URL(task.getUrl()).openConnection();
            if (start > 0) {
                connection.setRequestProperty("Range", "bytes=" + start + "-");
            }
            int code = connection.getResponseCode();
            if (code >= 400) {
                throw new java.io.IOException("HTTP " + code);
            }
            // Appends only when the server honoured the Range with 206. A 200 to a ranged request
            // resends the whole body, so the target is truncated and counting starts again at 0.
            boolean append = start > 0 && code == HttpURLConnection.HTTP_PARTIAL;
            long length = connection.getContentLengthLong();
            // The content length is that of the body sent. With start 1000 and a 206 of 500 bytes,
            // the total is 1500; an unknown length (-1) stays -1.
            task.setTotalSize(length < 0 ? -1 : append ? start + length : length);
            task.setLoadedSize(append ? start : 0);
            tasks.setStatus(task, TaskStatus.RUNNING);
            long lastNotice = 0;
            try (InputStream in = connection.getInputStream();
                 OutputStream out = tree ? tasks.context.getContentResolver().openOutputStream(task.getFileUri(), append ? "wa" : "wt")
                         : new FileOutputStream(file, append)) {
                byte[] buffer = new byte[16384];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // Checked before each write, so the chunk just read is dropped and loadedSize
                    // matches what was written. A missing key also stops the worker.
                    if (!running.getOrDefault(id, false)) {
                        running.remove(id);
                        tasks.setStatus(task, TaskStatus.PAUSED);
                        return;
                    }
                    out.write(buffer, 0, n);
                    task.setLoadedSize(task.getLoadedSize() + n);
                    long now = System.currentTimeMillis();
                    // Progress is posted at most once per 200 ms; status changes are always
                    // posted.
                    if (now - lastNotice > 200) {
                        lastNotice = now;
                        tasks.notifyProgress(task);
                    }
                }
            }
            // After a full read, the total is set to the bytes actually received, which also fills
            // in an unknown length.
            task.setTotalSize(task.getLoadedSize());
            tasks.notifyProgress(task);
            running.remove(id);
            tasks.setStatus(task, TaskStatus.SUCCESSFUL);
        } catch (Exception e) {
            timber.log.Timber.w(e, "download %d failed", id);
            running.remove(id);
            tasks.setStatus(task, TaskStatus.FAILED);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
