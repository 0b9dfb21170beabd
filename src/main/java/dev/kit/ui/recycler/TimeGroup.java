/*
 * Per-row header data: rows sharing a label form a group, and only its first row is flagged as
 * starting it.
 */
package dev.kit.ui.recycler;

/** A row's date group: its label and whether the row opens the group. */
public class TimeGroup {
    public final String label;
    private final boolean firstInGroup;

    public TimeGroup(String label, boolean firstInGroup) {
        this.label = label;
        this.firstInGroup = firstInGroup;
    }

    public boolean isFirstInGroup() {
        return firstInGroup;
    }
}
