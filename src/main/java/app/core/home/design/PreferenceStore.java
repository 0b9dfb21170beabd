/*
 * Search bar fields read and written through PackedDesign. The primary, secondary and tertiary
 * levels, pixel size and option are aliases over the radius, opacity, border alpha, border width
 * and bit 25 fields.
 */
package app.core.home.design;

/**
 * Home page search bar design, packed in one int: corner radius in percent (bits 0-6), opacity in percent (7-13), border alpha in percent (14-20), border width in px (21-24), underline only (25).
 */
public class PreferenceStore extends PackedDesign {
    public PreferenceStore(int data) {
        super(data);
    }

    public int radiusPercent() {
        return bits(0, 127);
    }

    public int searchOpacity() {
        return bits(7, 127);
    }

    public int borderAlpha() {
        return bits(14, 127);
    }

    public int borderWidth() {
        return bits(21, 15);
    }

    public boolean isBottomSearch() {
        return bits(25, 1) == 1;
    }

    /** The search bar editor's names, in the order of the fields above. */
    public int getPrimaryLevel() {
        return radiusPercent();
    }

    public void setPrimaryLevel(int percent) {
        // Each of the three percent fields holds 0 to 127, so 100 fits, and higher values are cut
        // down by the mask.
        setBits(0, 127, percent);
    }

    public int getSecondaryLevel() {
        return searchOpacity();
    }

    public void setSecondaryLevel(int percent) {
        setBits(7, 127, percent);
    }

    public int getTertiaryLevel() {
        return borderAlpha();
    }

    public void setTertiaryLevel(int percent) {
        setBits(14, 127, percent);
    }

    public int getPixelSize() {
        return borderWidth();
    }

    public void setPixelSize(int px) {
        // Border width has four bits, 0 to 15 px, so 20 is stored as 4.
        setBits(21, 15, px);
    }

    public boolean isOptionEnabled() {
        return isBottomSearch();
    }

    public void setOptionEnabled(boolean on) {
        setFlag(25, on);
    }
}
