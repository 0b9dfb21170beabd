/*
 * Reads and writes the background fields through PackedDesign's bit helpers; the get and set names
 * are aliases over the same fields. For example, data 0x5900 gives overlay 50, overridden true and
 * light false.
 */
package app.core.home.design;

/**
 * Home page background design, packed in one int: the dark overlay over an image in percent (bits 7-13), light/dark chosen by the user (14), light background (15).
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

    /** The preview's dark layer over the background: the overlay. */
    public int getDimLevel() {
        return overlayPercent();
    }

    public int getAlpha() {
        return overlayPercent();
    }

    public void setAlpha(int percent) {
        // The mask cuts values above 127, so 150 is stored as 22.
        setBits(7, 127, percent);
    }

    public boolean isInvertOverridden() {
        return isLightOverridden();
    }

    public void setInvertOverridden(boolean on) {
        setFlag(14, on);
    }

    public boolean isInverted() {
        return isLightBackground();
    }

    public void setInverted(boolean on) {
        setFlag(15, on);
    }
}
