/*
 * Immutable value holding a folder's id, display name and modification time, all fixed at
 * construction.
 */
package app.storage.folders;

/** One folder of a FolderSource: its id, shown name and last-modified time. */
public class FolderEntry {
    public final String id;
    public final String name;
    private final long timestamp;

    public FolderEntry(String id, String name, long timestamp) {
        this.id = id;
        this.name = name;
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
