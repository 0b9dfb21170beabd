/*
 * Immutable row data: id is read through getId, while label and info are public final fields set
 * by the constructor.
 */
package lib.base.ui.item;

/**
 * A tappable header row: a label and its current value.
 */
public class HeaderItem {
    private final int id;
    public final String label;
    public final String info;

    public HeaderItem(int id, String label, String info) {
        this.id = id;
        this.label = label;
        this.info = info;
    }

    public int getId() {
        return id;
    }
}
