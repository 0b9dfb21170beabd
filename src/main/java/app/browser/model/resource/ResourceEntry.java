/*
 * A fixed record of one page request. Its fields are public and final, and isBlocking returns the
 * same value as the blocking field.
 */
package app.browser.model.resource;

/**
 * One resource a page requested: its URL, whether the blocker answered it, whether it was a video
 * range request.
 */
public class ResourceEntry {
    public final String url;
    public final boolean blocking;
    public final boolean video;

    public ResourceEntry(String url, boolean blocking, boolean video) {
        this.url = url;
        this.blocking = blocking;
        this.video = video;
    }

    public boolean isBlocking() {
        return blocking;
    }
}
