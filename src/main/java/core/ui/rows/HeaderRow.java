/*
 * Data of a section title row, holding just the text HeaderRowBinder shows.
 */
package core.ui.rows;

public class HeaderRow {
    public final String title;

    public HeaderRow(String title) {
        this.title = title;
    }
}
