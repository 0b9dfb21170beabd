/*
 * Mutable home-page entry with an id, URL and title. An id of 0 means the entry is not stored yet;
 * BookmarkStore.save fills the id in.
 */
package app.ui.data.model;

/**
 * A home-page entry: a tile with a title and a URL.
 */
public class Bookmark {
    private int id;
    private String url;
    private String title;

    public Bookmark() {
    }

    /**
     * Leaves id at 0, so the first save inserts a new row.
     */
    public Bookmark(String url, String title) {
        this.url = url;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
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
}
