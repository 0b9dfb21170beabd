/*
 * Two flags read and written through PackedDesign; isPrimaryEnabled and isSecondaryEnabled read
 * the default-layout and frosted-glass bits.
 */
package app.core.home.design;

/**
 * Home page layout options, packed in one int: default (top) layout instead of centred (bit 0), frosted glass (bit 1).
 */
public class CustomDesignInfo extends PackedDesign {
    public CustomDesignInfo(int data) {
        super(data);
    }

    public boolean isDefaultLayout() {
        return bits(0, 1) == 1;
    }

    public boolean isFrostedGlass() {
        return bits(1, 1) == 1;
    }

    public boolean isPrimaryEnabled() {
        return isDefaultLayout();
    }

    public void setPrimaryEnabled(boolean on) {
        // Sets or clears only bit 0, so data 2 with on becomes 3 and frosted glass is kept.
        setFlag(0, on);
    }

    public boolean isSecondaryEnabled() {
        return isFrostedGlass();
    }

    public void setSecondaryEnabled(boolean on) {
        setFlag(1, on);
    }
}
