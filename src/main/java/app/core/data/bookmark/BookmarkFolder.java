/*
 * Plain mutable folder record with factory methods for the virtual root and for new folders. New
 * folders get no id, order or timestamps; these stay null or 0 until set through the setters.
 */
package app.core.data.bookmark;

/**
 * A bookmark folder. The root is a virtual folder with the id "".
 */
public class BookmarkFolder {
    private String id;
    private String title;
    private String parentId;
    private int order;
    private long created;
    private long modified;

    public BookmarkFolder() {
    }

    public static boolean isRoot(String id) {
        // Null and the empty string both count as the root id.
        return id == null || id.isEmpty();
    }

    public static BookmarkFolder root() {
        BookmarkFolder root = new BookmarkFolder();
        // The root's parentId stays null, which isRoot also treats as the root.
        root.id = "";
        root.title = "";
        return root;
    }

    public static BookmarkFolder create(String title) {
        BookmarkFolder folder = new BookmarkFolder();
        folder.title = title;
        return folder;
    }

    public static BookmarkFolder create(String title, String parentId) {
        BookmarkFolder folder = create(title);
        folder.parentId = parentId;
        return folder;
    }

    public static BookmarkFolder ofNullable(BookmarkFolder folder) {
        // Lets callers work with a folder that may be null. A missing folder becomes a newly built
        // root object, not one shared instance.
        return folder == null ? root() : folder;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public long getModified() {
        return modified;
    }

    public void setModified(long modified) {
        this.modified = modified;
    }
}
