/*
 * Stores download tasks in one SQLite table and keeps a TaskRequest per row in memory, so workers
 * and screens share the same objects. Rows are read once, on the first call of any accessor, and
 * each write goes to the table and the cache together under the store's lock. Status and progress
 * reach listeners through posts to the main thread, so a worker thread can report while the UI
 * walks the copy-on-write listener lists.
 */
package dev.kit.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import dev.kit.download.data.model.TaskRequest;
import dev.kit.download.listener.TaskProgressListener;
import dev.kit.download.listener.TaskStatusListener;

/** The download tasks, kept in SQLite ("downloads.db") with their rows cached in memory. */
public class TaskStore extends SQLiteOpenHelper {
    /**
     * Ordered by insertion: loaded rows come newest first, then tasks inserted later are added at
     * the end.
     */
    private final Map<Long, TaskRequest> tasks = new LinkedHashMap<>();
    private final List<TaskProgressListener> progressListeners = new CopyOnWriteArrayList<>();
    private final List<TaskStatusListener> statusListeners = new CopyOnWriteArrayList<>();
    /**
     * Every listener call is posted to the main looper, whatever thread reports.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean loaded;
    final Context context;

    public TaskStore(Context context) {
        super(context, "downloads.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE tasks (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, name TEXT,"
                + " mime TEXT, directory TEXT, uri TEXT, status INTEGER, total INTEGER, loaded INTEGER,"
                + " created INTEGER, visible INTEGER, flags INTEGER, priority INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Called at the start of every accessor. loaded is set before the query, so a failing query is
     * not run again.
     */
    private synchronized void load() {
        if (loaded) {
            return;
        }
        loaded = true;
        // Loads newest first by id. The getters below read columns by position, so they rely on
        // the column order of the CREATE TABLE in onCreate, since the query asks for all columns.
        try (Cursor c = getReadableDatabase().query("tasks", null, null, null, null, null, "_id DESC")) {
            while (c.moveToNext()) {
                TaskRequest t = new TaskRequest();
                t.setId(c.getLong(0));
                t.setUrl(c.getString(1));
                t.setFileName(c.getString(2));
                t.setMimeType(c.getString(3));
                t.setDirectory(c.getString(4));
                // A null uri column means no target has been picked yet, which run treats as a
                // fresh task.
                t.setFileUri(c.isNull(5) ? null : Uri.parse(c.getString(5)));
                t.setStatus(c.getInt(6));
                t.setTotalSize(c.getLong(7));
                t.setLoadedSize(c.getLong(8));
                t.setCreatedTime(c.getLong(9));
                t.setVisible(c.getInt(10) != 0);
                t.setFlags(c.getInt(11));
                t.setPriority(c.getInt(12));
                tasks.put(t.getId(), t);
            }
        }
    }

    private static ContentValues values(TaskRequest t) {
        ContentValues v = new ContentValues();
        v.put("url", t.getUrl());
        v.put("name", t.getFileName());
        v.put("mime", t.getMimeType());
        v.put("directory", t.getDirectory());
        v.put("uri", t.getFileUri() == null ? null : t.getFileUri().toString());
        v.put("status", t.getStatus());
        v.put("total", t.getTotalSize());
        v.put("loaded", t.getLoadedSize());
        v.put("created", t.getCreatedTime());
        v.put("visible", t.isVisible() ? 1 : 0);
        v.put("flags", t.getFlags());
        v.put("priority", t.getPriority());
        return v;
    }

    public synchronized Collection<TaskRequest> getAll() {
        load();
        // Returns a new list of the shared task objects, so callers can iterate while workers
        // insert or delete.
        return new ArrayList<>(tasks.values());
    }

    public synchronized TaskRequest get(long id) {
        load();
        return tasks.get(id);
    }

    /** Stores a new task and returns its id (-1 on failure). */
    public synchronized long insert(TaskRequest task) {
        load();
        // SQLite returns -1 on failure; only a positive id is written back into the task and
        // cached.
        long id = getWritableDatabase().insert("tasks", null, values(task));
        if (id > 0) {
            task.setId(id);
            tasks.put(id, task);
        }
        return id;
    }

    /** Writes a task's row; the cached copy becomes this object. */
    public synchronized void update(TaskRequest task) {
        load();
        // Replaces the cached object for the id, then rewrites every column of the row.
        tasks.put(task.getId(), task);
        getWritableDatabase().update("tasks", values(task), "_id = ?", new String[]{String.valueOf(task.getId())});
    }

    public synchronized boolean delete(long id) {
        load();
        // Drops the cached task even if no row matched; the result tells whether a row was
        // deleted.
        tasks.remove(id);
        return getWritableDatabase().delete("tasks", "_id = ?", new String[]{String.valueOf(id)}) > 0;
    }

    public void addProgressListener(TaskProgressListener listener) {
        progressListeners.add(listener);
    }

    public void removeProgressListener(TaskProgressListener listener) {
        progressListeners.remove(listener);
    }

    public void addStatusListener(TaskStatusListener listener) {
        statusListeners.add(listener);
    }

    public void removeStatusListener(TaskStatusListener listener) {
        statusListeners.remove(listener);
    }

    /** Stores the new status and tells the listeners on the main thread. */
    void setStatus(TaskRequest task, int status) {
        int old = task.getStatus();
        task.setStatus(status);
        update(task);
        // old is read before the change so listeners get both states. The post runs later and
        // passes the same task object, whose fields a worker may have changed by then.
        handler.post(() -> {
            for (TaskStatusListener l : statusListeners) {
                l.onTaskStatusChanged(task, old, status);
            }
        });
    }

    void notifyProgress(TaskRequest task) {
        // The sizes are read when the post runs on the main thread, not when it was asked for, so
        // they can be newer than the call.
        handler.post(() -> {
            for (TaskProgressListener l : progressListeners) {
                l.onTaskProgress(task, task.getTotalSize(), task.getLoadedSize());
            }
        });
    }
}
