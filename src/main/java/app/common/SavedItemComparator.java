/*
 * Compares with String.CASE_INSENSITIVE_ORDER, so "Apple" and "apple" compare equal and a sorted
 * set keeps only one of them.
 */
package app.common;

import java.util.Comparator;

/**
 * Orders site names alphabetically, ignoring case.
 */
public class SavedItemComparator implements Comparator<String> {
    @Override
    public int compare(String a, String b) {
        return String.CASE_INSENSITIVE_ORDER.compare(a, b);
    }
}
