/*
 * Wraps one int as bit flags that can be tested, set and cleared, with equality and hash by value.
 */
package app.browser.core.util;

/**
 * A mutable set of bit flags held in one int.
 */
public class FlagSet {
    private int value;

    public FlagSet(int value) {
        this.value = value;
    }

    public int get() {
        return value;
    }

    public void set(int value) {
        this.value = value;
    }

    /** True when every bit of flag is set. */
    public boolean contains(int flag) {
        // Example: value 5 contains 4 but not 6, since 5 & 6 is 4; flag 0 is always contained.
        return (value & flag) == flag;
    }

    /** Sets or clears the bits of flag. */
    public void update(int flag, boolean on) {
        // Example: from 5, update(2, true) gives 7 and update(1, false) gives 4.
        value = on ? value | flag : value & ~flag;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FlagSet && ((FlagSet) o).value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }
}
