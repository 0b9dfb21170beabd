/*
 * An immutable record of one closed tab. TabRepository builds it from a table row, with the row's
 * numeric key turned into a string id and the close time in milliseconds since the epoch.
 */
package app.data.tabs;

/**
 * A tab the tab manager closed: its page and when it was closed.
 */
public class TabRecord {
    private final String id;
    private final String url;
    private final String title;
    private final long timestamp;

    public TabRecord(String id, String url, String title, long timestamp) {
        this.id = id;
        this.url = url;
        this.title = title;
        this.timestamp = timestamp;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
