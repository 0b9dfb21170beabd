/*
 * Holds the fixed text that TitleItemBinder shows as a section heading.
 */
package lib.base.ui.item;

/**
 * A section title row.
 */
public class TitleItem {
    public final String title;

    public TitleItem(String title) {
        this.title = title;
    }
}
