/*
 * Immutable data of a switch row. Its checked state cannot change, so a new state means building a
 * new ToggleRow.
 */
package core.ui.rows;

public class ToggleRow {
    private final int type;
    /**
     * Title shown by ToggleRowBinder.
     */
    public final String title;
    private final boolean checked;

    public ToggleRow(int type, String title, boolean checked) {
        this.type = type;
        this.title = title;
        this.checked = checked;
    }

    public int getType() {
        return type;
    }

    public boolean isChecked() {
        return checked;
    }
}
