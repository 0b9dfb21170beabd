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

    @Override
    public String toString() {
        return Integer.toHexString(data);
    }
}
