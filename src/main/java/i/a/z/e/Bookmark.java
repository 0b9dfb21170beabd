/*
 * Immutable history record: the constructor sets the four fields once, and the getters only read
 * them back.
 */
package i.a.z.e;

/**
 * A history record: a visited page's URL and title and the visit time in seconds.
 */
public class Bookmark {
    private final long id;
    private final String url;
    private final String title;
    /**
     * Holds seconds, while ItemStore.update expects milliseconds from its function.
     */
    private final long time;

    public Bookmark(long id, String url, String title, long time) {
        this.id = id;
        this.url = url;
        this.title = title;
        this.time = time;
    }

    public long getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public long getTime() {
        return time;
    }
}
