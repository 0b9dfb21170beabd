/*
 * A row model holding only its label text. equals requires the exact same class and equal text,
 * and the hash comes from the text alone.
 */
package app.main.web.translate.items;

import java.util.Objects;

/**
 * A setting row whose label is the text; its value is picked on a bar (its subclass ActionItem:
 * among a few options).
 */
public class HeaderItem {
    public final String text;

    public HeaderItem(String text) {
        this.text = text;
    }

    @Override
    public boolean equals(Object o) {
        // Comparing getClass instead of using instanceof keeps an ActionItem from equalling a
        // HeaderItem with the same text.
        return o != null && o.getClass() == getClass() && Objects.equals(((HeaderItem) o).text, text);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(text);
    }
}
