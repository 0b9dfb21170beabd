/*
 * A mutable bean for one bookmark row, filled and read column by column by BookmarkRepository. A
 * null folder id is stored as "", the root; the order is the position within the folder, and both
 * times are whole seconds.
 */
package app.main.data.bookmark;

/**
 * A bookmark: title and URL in a folder ("" = root). Times are seconds since the epoch.
 */
public class BookmarkItem {
    private String id;
    private String url;
    private String title;
    private String folderId;
    /**
     * Overwritten by insertItem with one past the folder's highest order; until then it stays 0.
     */
    private int order;
    private long createdTime;
    private long modifiedTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFolderId() {
        return folderId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }
}
