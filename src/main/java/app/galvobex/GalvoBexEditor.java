/*
 * Subclass of GalvoBex that adds no state of its own. Each override only calls the superclass
 * method, so an editor follows the same fields and bit rules as a GalvoBex. GalvoBexUtils builds
 * parsed, copied and merged confs in editors and returns them under the GalvoBex type.
 */
package app.galvobex;

/**
 * The mutable form of GalvoBex that parsers and merges build into. Every setter passes straight to
 * GalvoBex.
 */
public class GalvoBexEditor extends GalvoBex {
    @Override
    public void setUserAgentChoice(int userAgentChoice) {
        super.setUserAgentChoice(userAgentChoice);
    }

    @Override
    public void setCustomUserAgent(String customUserAgent) {
        // Null or empty text is stored as null; other text is normalized first.
        super.setCustomUserAgent(customUserAgent);
    }

    @Override
    public void setEnabledFlags(int enabledFlags) {
        super.setEnabledFlags(enabledFlags);
    }

    @Override
    public void setFlags(int flags) {
        super.setFlags(flags);
    }

    @Override
    public void setFlag2(boolean value) {
        super.setFlag2(value);
    }

    @Override
    public void clearFlag2() {
        super.clearFlag2();
    }

    @Override
    public void setFlag4(boolean value) {
        super.setFlag4(value);
    }

    @Override
    public void clearFlag4() {
        super.clearFlag4();
    }

    @Override
    public void setFlag8(boolean value) {
        super.setFlag8(value);
    }

    @Override
    public void clearFlag8() {
        super.clearFlag8();
    }

    @Override
    public void setFlag16(boolean value) {
        super.setFlag16(value);
    }

    @Override
    public void clearFlag16() {
        super.clearFlag16();
    }

    @Override
    public void setFlag32(boolean value) {
        super.setFlag32(value);
    }

    @Override
    public void clearFlag32() {
        super.clearFlag32();
    }

    @Override
    public void setState64(int state) {
        // A state outside 0 to 3 leaves both bits untouched.
        super.setState64(state);
    }

    @Override
    public void setFlag131072(boolean value) {
        super.setFlag131072(value);
    }

    @Override
    public void clearFlag131072() {
        super.clearFlag131072();
    }

    @Override
    public void setFlag1024Not(boolean value) {
        // Stores the inverse of value in bit 1024, which getFlag1024Not inverts back when reading.
        super.setFlag1024Not(value);
    }

    @Override
    public void clearFlag1024() {
        super.clearFlag1024();
    }

    @Override
    public void setState8192(int state) {
        super.setState8192(state);
    }

    @Override
    public void setFlag1(boolean value) {
        super.setFlag1(value);
    }

    @Override
    public void setTextSize(int textSize) {
        // A size of zero or below reads back as unset through getTextSizeOr.
        super.setTextSize(textSize);
    }

    /**
     * Returns the conf to the empty state described in GalvoBex's no-argument constructor.
     */
    @Override
    public void reset() {
        super.reset();
    }

    @Override
    public void setState2048(int state) {
        super.setState2048(state);
    }

    @Override
    public void setState256(int state) {
        super.setState256(state);
    }

    @Override
    public void setState65536(int state) {
        // In this pair, 65536 is the main bit and 32768 the higher-state bit.
        super.setState65536(state);
    }
}
