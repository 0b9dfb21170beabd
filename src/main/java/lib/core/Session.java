/*
 * Holds one long value that callers set and read; it is 0 until setLastSyncTime is called.
 */
package lib.core;

/**
 * The account's sync session: when data last went up to or came down from the server.
 */
public class Session {
    private long lastSyncTime;

    public long getLastSyncTime() {
        return lastSyncTime;
    }

    public void setLastSyncTime(long time) {
        lastSyncTime = time;
    }
}
