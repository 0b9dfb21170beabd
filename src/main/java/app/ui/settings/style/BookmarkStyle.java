/*
 * Keeps a tile's look in one int through PackedDesign's bits and setBits: seven-bit fields for
 * width, height and corner radius, and single bits 21 and 22. Three sets of names share these
 * fields. getOpacity, setOpacity and getCornerPercent work on the radius field, isSingleLine,
 * setSingleLine and hasTitle on bit 21, and isLabelBelow, setLabelBelow and isNoImage on bit 22. A
 * write through one name therefore shows under all the others.
 */
package app.ui.settings.style;

/**
 * Home page tile design, packed in one int: width (bits 0-6, dp, 0 = as high), height (7-13, 0 = as wide), corner radius in percent (14-20), title in text colour (21), no icon overlay (22).
 */
public class BookmarkStyle extends app.core.home.design.PackedDesign {
    public BookmarkStyle(int data) {
        super(data);
    }

    public int width() {
        // Mask 127 keeps seven bits, so sizes and radius range from 0 to 127; larger values do not
        // fit their field.
        return bits(0, 127);
    }

    public int height() {
        return bits(7, 127);
    }

    public int radius() {
        return bits(14, 127);
    }

    public boolean isTitleInverted() {
        // Single-bit fields use mask 1, so the flag reads true only when that one bit is set.
        return bits(21, 1) == 1;
    }

    public boolean isOverlayHidden() {
        return bits(22, 1) == 1;
    }

    /** The appearance editor's names: sizes in dp, corner radius in percent, the two switches. */
    public int getWidth() {
        return width();
    }

    public void setWidth(int width) {
        setBits(0, 127, width);
    }

    public int getHeight() {
        return height();
    }

    public void setHeight(int height) {
        setBits(7, 127, height);
    }

    public int getOpacity() {
        return radius();
    }

    public void setOpacity(int percent) {
        setBits(14, 127, percent);
    }

    public boolean isSingleLine() {
        return isTitleInverted();
    }

    public void setSingleLine(boolean on) {
        setFlag(21, on);
    }

    public boolean isLabelBelow() {
        return isOverlayHidden();
    }

    public void setLabelBelow(boolean on) {
        setFlag(22, on);
    }

    /** The entry editor's names. */
    public int getCornerPercent() {
        return radius();
    }

    public int getWidthDp() {
        return width();
    }

    public int getHeightDp() {
        return height();
    }

    /** The title is drawn in the text colour rather than on a coloured badge. */
    public boolean hasTitle() {
        return isTitleInverted();
    }

    public boolean isNoImage() {
        return isOverlayHidden();
    }
}
