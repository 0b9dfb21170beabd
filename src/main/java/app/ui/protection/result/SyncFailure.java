/*
 * Holds the name of one content kind whose sync failed, fixed once the object is built.
 */
package app.ui.protection.result;

/**
 * A kind of content that failed to sync, by its name.
 */
public class SyncFailure {
    private final String name;

    public SyncFailure(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
