package app.core.home.design;

/**
 * Home page layout options, packed in one int: default (top) layout instead of centred (bit 0), frosted glass (bit 1).
 */
public class CustomDesignInfo {
    private int data;

    public CustomDesignInfo(int data) {
        this.data = data;
    }

    public int getData() {
        return data;
    }

    public void setData(int data) {
        this.data = data;
    }

    private int bits(int shift, int mask) {
        return (data >> shift) & mask;
    }

    @Override
    public String toString() {
        return Integer.toHexString(data);
    }

    public boolean isDefaultLayout() {
        return bits(0, 1) == 1;
    }

    public boolean isFrostedGlass() {
        return bits(1, 1) == 1;
    }
}
