/*
 * Holds a script's URL rules in plain fields behind getters and setters, each pattern list as one
 * newline-separated string.
 */
package lib.toolkit.engine.data.model;

/**
 * A script's URL rules: the run-at stage (0 = none given), the excluded ("removed") and the
 * included ("added") patterns, one per line. Flags are kept for rules that carry none.
 */
public class EntryLists {
    private int level;
    private String removedPaths;
    private String addedPaths;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getRemovedPaths() {
        return removedPaths;
    }

    public void setRemovedPaths(String removedPaths) {
        this.removedPaths = removedPaths;
    }

    public String getAddedPaths() {
        return addedPaths;
    }

    public void setAddedPaths(String addedPaths) {
        this.addedPaths = addedPaths;
    }

    /**
     * Always null, so ListUtils.mergePaths(getRemovedPaths(), getRemovedFlags()) yields only the
     * path lines; the same holds for getAddedFlags.
     */
    public String getRemovedFlags() {
        return null;
    }

    public String getAddedFlags() {
        return null;
    }
}
