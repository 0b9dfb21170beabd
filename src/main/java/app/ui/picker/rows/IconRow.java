/*
 * Immutable row model; the constructor folds version and detail into one subtitle string, and the
 * getters return the stored values.
 */
package app.ui.picker.rows;

/**
 * The header row of a page: an icon, a bold title and a subtitle (tappable when it has a link).
 */
public class IconRow {
    private final String title;
    private final String subtitle;
    private final String link;
    private final int image;

    /** title, version and detail (shown together as the subtitle), the icon's label, the icon. */
    public IconRow(String title, String version, String detail, String label, int image) {
        this.title = title;
        // A null or empty detail leaves only the version, for example "2.1". Otherwise version
        // "2.1" with detail "beta" gives "2.1 (beta)".
        this.subtitle = detail == null || detail.isEmpty() ? version : version + " (" + detail + ")";
        this.link = null;
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getLink() {
        return link;
    }

    public int getImage() {
        return image;
    }

    /** The icon's tint: 0 keeps its own colours. */
    public int getTint() {
        return 0;
    }
}
