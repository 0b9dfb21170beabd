/*
 * Tests strings and single code points against a character set made of bit flags for ASCII
 * letters, digits and hex digits, plus an optional list of code points. containsAny and
 * consistsOfListed prepare the set the same way: they drop listed code points that the flags
 * already cover, then walk the string one code point at a time, asking matchesFlags first and the
 * reduced list second. containsAny stops at the first match, and consistsOfListed stops at the
 * first miss. The single-value helpers delegate to matchesFlagsOrListed, which scans its list
 * linearly.
 */
package app.webutil;

import java.util.Arrays;

// Utility class that checks if a string contains any of a set of characters or
// consists entirely of a set of characters. The set can be specified as flags,
// as a list of code points, or both:
//   1 - 'A'..'Z'
//   2 - 'a'..'z'
//   4 - '0'..'9'
//   8 - hexadecimal digits ('0'..'9', 'a'..'f', 'A'..'F')
// A code point matches if it falls into any of the flagged classes or is equal
// to one of the listed code points.
public class UrlCharacters {
	// Check if any of the characters in a string are specified by a set of
	// flags or a list of characters.
	public static boolean containsAny(String s, int flags, int[] list) {
		// An empty or null string, or a call with neither flags nor list entries, returns false
		// before any work, so containsAnyListed(s, null) is always false.
		if (s == null || s.length() == 0 || (flags == 0 && (list == null || list.length == 0))) {
			return false;
		}
		// Keep only the listed characters that the flags do not cover, sorted
		// for a binary search.
		int[] chars = null;
		if (list != null && list.length > 0) {
			if (flags == 0) {
				chars = Arrays.copyOf(list, list.length);
			} else {
				// temp is sized for the whole list and pos counts the kept entries, so a list
				// fully covered by the flags leaves chars null and only matchesFlags decides.
				int[] temp = new int[list.length];
				int pos = 0;
				for (int c : list) {
					if (!matchesFlags(c, flags)) {
						temp[pos] = c;
						pos++;
					}
				}
				if (pos > 0) {
					chars = Arrays.copyOf(temp, pos);
					if (pos > 1) {
						Arrays.sort(chars);
					}
				}
			}
		}
		// Search for any character that matches a flag or the character set.
		for (int i = 0, n = s.length(); i < n; i += Character.charCount(s.codePointAt(i))) {
			int c = Character.codePointAt(s, i);
			if (matchesFlags(c, flags) || (chars != null && Arrays.binarySearch(chars, c) >= 0)) {
				return true;
			}
		}
		return false;
	}

	// Check if a string contains any character from a list.
	public static boolean containsAnyListed(String s, int[] list) {
		return containsAny(s, 0, list);
	}

	// Check if a code point matches any of the given flags.
	public static boolean matchesFlags(int c, int flags) {
		return matchesFlagsOrListed(c, flags, null);
	}

	// Check if a code point matches any of the given flags or is a member of a
	// list of characters.
	// The argument 'list' may be an empty array or null.
	public static boolean matchesFlagsOrListed(int c, int flags, int[] list) {
		if (flags != 0) {
			// Each flag bit is tested on its own: bits 4 and 8 overlap on '0'..'9', and flags 3
			// means any ASCII letter. Example: 'F' with flags 8 passes through the hex test.
			if ((flags & 1) != 0 && c >= 'A' && c <= 'Z') {
				return true;
			}
			if ((flags & 2) != 0 && c >= 'a' && c <= 'z') {
				return true;
			}
			if ((flags & 4) != 0 && c >= '0' && c <= '9') {
				return true;
			}
			if ((flags & 8) != 0 && ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F'))) {
				return true;
			}
		}
		if (list != null && list.length > 0) {
			for (int a : list) {
				if (c == a) {
					return true;
				}
			}
		}
		return false;
	}

	// Check if a string only contains characters matching the given flags.
	public static boolean consistsOf(String s, int flags) {
		return consistsOfListed(s, flags, null);
	}

	// Check if a string only contains characters matching any of the given
	// flags or from a list of characters.
	// The argument 'list' may be an empty array or null.
	public static boolean consistsOfListed(String s, int flags, int[] list) {
		// An empty string returns false here rather than vacuously true, so consistsOf("", 7) is
		// false.
		if (s == null || s.length() == 0 || (flags == 0 && (list == null || list.length == 0))) {
			return false;
		}
		// Keep only the listed characters that the flags do not cover, sorted
		// for a binary search.
		int[] chars = null;
		if (list != null && list.length > 0) {
			if (flags == 0) {
				chars = Arrays.copyOf(list, list.length);
			} else {
				int[] temp = new int[list.length];
				int pos = 0;
				for (int c : list) {
					if (!matchesFlags(c, flags)) {
						temp[pos] = c;
						pos++;
					}
				}
				if (pos > 0) {
					chars = Arrays.copyOf(temp, pos);
					if (pos > 1) {
						Arrays.sort(chars);
					}
				}
			}
		}
		// Search for any character that does not match a flag or the list, and
		// return as soon as one is found.
		for (int i = 0, n = s.length(); i < n; i += Character.charCount(s.codePointAt(i))) {
			int c = Character.codePointAt(s, i);
			if (!matchesFlags(c, flags) && (chars == null || Arrays.binarySearch(chars, c) < 0)) {
				return false;
			}
		}
		return true;
	}

}
