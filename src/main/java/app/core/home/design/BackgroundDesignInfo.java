package app.core.home.design;

/**
 * Home page background design, packed in one int: dim level in percent (bits 0-6), overlay in percent (7-13), light/dark chosen by the user (14), light background (15).
 */
public class BackgroundDesignInfo extends PackedDesign {
    public BackgroundDesignInfo(int data) {
        super(data);
    }

    public int overlayPercent() {
        return bits(7, 127);
    }

    public boolean isLightOverridden() {
        return bits(14, 1) == 1;
    }

    public boolean isLightBackground() {
        return bits(15, 1) == 1;
    }
}
