/*
 * Keeps an int bitmask per non-empty URL key with bitwise add, clear and replace. Null or empty
 * keys are ignored and read as 0. A mask of 0 is never stored, because setFlags removes the entry
 * instead, so an absent key and a zero mask mean the same.
 */
package app.web;

import java.util.HashMap;
import java.util.Map;

public class FlagMap {

  public final Map<String, Integer> flags = new HashMap<>();

  public void addFlags(String url, int mask) {
    if (url == null || url.isEmpty()) return;
    setFlags(url, mask | getFlags(url));
  }

  public void removeFlags(String url) {
    if (url == null || url.isEmpty()) return;
    flags.remove(url);
  }

  public int getFlags(String url) {
    if (url == null || url.isEmpty()) return 0;
    Integer flags = this.flags.get(url);
    return flags == null ? 0 : flags;
  }

  public void clearFlags(String url, int mask) {
    if (url == null || url.isEmpty()) return;
    // Clears only the bits in mask. For example, stored 0b0110 with mask 0b0010 leaves 0b0100, and
    // clearing every bit drops the entry.
    setFlags(url, ~mask & getFlags(url));
  }

  public void setFlags(String url, int mask) {
    if (url == null || url.isEmpty()) return;
    if (mask == 0) {
      removeFlags(url);
      return;
    }
    flags.put(url, mask);
  }
}
