package app.ui.settings.style;

/**
 * Home page tile design, packed in one int: width (bits 0-6, dp, 0 = as high), height (7-13, 0 = as wide), corner radius in percent (14-20), title in text colour (21), no icon overlay (22).
 */
public class BookmarkStyle extends app.core.home.design.PackedDesign {
    public BookmarkStyle(int data) {
        super(data);
    }

    public int width() {
        return bits(0, 127);
    }

    public int height() {
        return bits(7, 127);
    }

    public int radius() {
        return bits(14, 127);
    }

    public boolean isTitleInverted() {
        return bits(21, 1) == 1;
    }

    public boolean isOverlayHidden() {
        return bits(22, 1) == 1;
    }
}
