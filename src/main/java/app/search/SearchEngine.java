/*
 * Contract for a search provider: a short name plus the mobile and desktop query prefixes.
 */
package app.search;

public interface SearchEngine {
    String getName();
    String getMobileUrl();
    String getDesktopUrl();
}
