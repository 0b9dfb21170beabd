/*
 * Data of a row showing a setting's title and current value. type is kept only for callers through
 * getType and is never read here.
 */
package core.ui.rows;

public class IntervalRow {
    private final int type;
    public final String title;
    public final String value;

    public IntervalRow(int type, String title, String value) {
        this.type = type;
        this.title = title;
        this.value = value;
    }

    public int getType() {
        return type;
    }
}
