/*
 * Holds one download's fields as a plain mutable object. TaskStore maps each field to a column,
 * and Downloads changes the sizes, URI and status while a task runs.
 */
package dev.kit.download.data.model;

import android.net.Uri;

/** One download: where it comes from, where it goes and how far it got. */
public class TaskRequest {
    /**
     * Stays 0 until TaskStore.insert assigns the row id.
     */
    private long id;
    private String url;
    private String fileName;
    private String mimeType;
    private String directory;
    /**
     * Stays null until the first run picks the target; Downloads treats null as a fresh task that
     * needs a free name.
     */
    private Uri fileUri;
    /**
     * New objects start as PAUSED.
     */
    private int status = TaskStatus.PAUSED;
    /**
     * A value of -1 means the length is not known.
     */
    private long totalSize = -1;
    private long loadedSize;
    /**
     * Set when the object is built; loaded rows overwrite it with the stored value.
     */
    private long createdTime = System.currentTimeMillis() / 1000;
    private boolean visible;
    private int flags;
    private int priority;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public String getMimeType() { return mimeType; }
    public void setMimeType(String mimeType) { this.mimeType = mimeType; }
    public String getDirectory() { return directory; }
    public void setDirectory(String directory) { this.directory = directory; }
    public Uri getFileUri() { return fileUri; }
    public void setFileUri(Uri fileUri) { this.fileUri = fileUri; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public long getTotalSize() { return totalSize; }
    public void setTotalSize(long totalSize) { this.totalSize = totalSize; }
    public long getLoadedSize() { return loadedSize; }
    public void setLoadedSize(long loadedSize) { this.loadedSize = loadedSize; }
    /** Seconds since the epoch. */
    public long getCreatedTime() { return createdTime; }
    public void setCreatedTime(long createdTime) { this.createdTime = createdTime; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public int getFlags() { return flags; }
    public void setFlags(int flags) { this.flags = flags; }
    public int getPriority() { return priority; }
    public void setPriority(int priority) { this.priority = priority; }
}
