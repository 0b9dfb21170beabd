/*
 * Pairs an int colour with a display name, and bases equality and hashing on the colour alone, so
 * two items with the same colour but different names count as one entry in lists and sets.
 */
package app.browser.ui.appearance.item.color;

/** A background colour with its name; two items are equal when their colours are. */
public class ColorItem extends ColorOption {
    private final int color;
    private final String name;

    public ColorItem(int color, String name) {
        this.color = color;
        this.name = name;
    }

    public int getColor() {
        return color;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ColorItem && ((ColorItem) other).color == color;
    }

    @Override
    public int hashCode() {
        return color;
    }
}
