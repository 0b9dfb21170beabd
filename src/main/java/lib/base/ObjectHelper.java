/*
 * Thin wrappers: equal and equals both behave as Objects.equals, and hash returns Arrays.hashCode
 * of its arguments, so hash() gives 1.
 */
package lib.base;

import java.util.Arrays;
import java.util.Objects;

/**
 * Null-safe equality and hashing.
 */
public final class ObjectHelper {

    public static boolean equal(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static int hash(Object... values) {
        return Arrays.hashCode(values);
    }

    public static boolean equals(Object a, Object b) {
        return Objects.equals(a, b);
    }
}
