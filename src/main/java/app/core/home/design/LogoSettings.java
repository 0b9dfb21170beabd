/*
 * Logo fields read and written through PackedDesign's helpers, with the editor's getters and
 * setters as aliases over the same bits.
 */
package app.core.home.design;

/**
 * Home page logo design, packed in one int: width (bits 0-6, 0 = auto), height (7-13), corner radius in percent (14-20), font size (21-26), bold (27), italic (28).
 */
public class LogoSettings extends PackedDesign {
    public LogoSettings(int data) {
        super(data);
    }

    public int logoWidth() {
        return bits(0, 127);
    }

    public int logoHeight() {
        return bits(7, 127);
    }

    public int radiusPercent() {
        return bits(14, 127);
    }

    public int fontSize() {
        return bits(21, 63);
    }

    public boolean isBold() {
        return bits(27, 1) == 1;
    }

    public boolean isItalic() {
        return bits(28, 1) == 1;
    }

    /** The logo editor's names: sizes in px, corner radius in percent, text size and style. */
    public int getWidth() {
        return logoWidth();
    }

    public void setWidth(int width) {
        // Width and height each hold 0 to 127, and a width of 0 stays 0, the auto value.
        setBits(0, 127, width);
    }

    public int getHeight() {
        return logoHeight();
    }

    public void setHeight(int height) {
        setBits(7, 127, height);
    }

    public int getOpacity() {
        // Reads and writes bits 14 to 20, the corner radius field.
        return radiusPercent();
    }

    public void setOpacity(int percent) {
        setBits(14, 127, percent);
    }

    public int getTextSize() {
        return fontSize();
    }

    public void setTextSize(int size) {
        // The font size field has six bits, so sizes run from 0 to 63; 70 is stored as 6.
        setBits(21, 63, size);
    }

    public void setBold(boolean bold) {
        setFlag(27, bold);
    }

    public void setItalic(boolean italic) {
        setFlag(28, italic);
    }
}
