/*
 * An immutable model of the title row; all three fields count in equals.
 */
package app.main.web.translate.items;

import java.util.Objects;

/**
 * The page menu's title row: the page's title and URL, marked when the page has flag bit 1.
 */
public class TitleItem {
    public final String url;
    public final String title;
    public final boolean marked;

    public TitleItem(String url, String title, boolean marked) {
        this.url = url;
        this.title = title;
        this.marked = marked;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TitleItem && Objects.equals(((TitleItem) o).url, url)
                && Objects.equals(((TitleItem) o).title, title) && ((TitleItem) o).marked == marked;
    }

    @Override
    public int hashCode() {
        // marked is left out of the hash, which stays consistent because equal items always share
        // url and title.
        return Objects.hash(url, title);
    }
}
