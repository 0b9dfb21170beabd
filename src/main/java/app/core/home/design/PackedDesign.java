/*
 * Base of the packed design types: it holds one int and offers read, write and flag helpers that
 * take a shift and a mask.
 */
package app.core.home.design;

/**
 * One part of the home page design, stored as one int of bit fields (see each subclass).
 */
public class PackedDesign {
    private int data;

    public PackedDesign(int data) {
        this.data = data;
    }

    public int getData() {
        return data;
    }

    public void setData(int data) {
        this.data = data;
    }

    protected int bits(int shift, int mask) {
        return (data >> shift) & mask;
    }

    /** Stores value (cut to mask) in the field at shift. */
    protected void setBits(int shift, int mask, int value) {
        // Clears the field, then ORs in the cut value. With data 0, shift 7, mask 127 and value
        // 50, the result is 6400.
        data = (data & ~(mask << shift)) | ((value & mask) << shift);
    }

    protected void setFlag(int bit, boolean on) {
        setBits(bit, 1, on ? 1 : 0);
    }

    @Override
    public String toString() {
        return Integer.toHexString(data);
    }
}
