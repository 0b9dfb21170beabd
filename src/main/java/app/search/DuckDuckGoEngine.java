/*
 * Fixed query prefix that reads no settings; the desktop form is the same string as the mobile
 * one.
 */
package app.search;

public class DuckDuckGoEngine implements SearchEngine {
    @Override
    public String getName() {
        return "duckduckgo";
    }

    @Override
    public String getMobileUrl() {
        return "https://duckduckgo.com/?q=";
    }

    @Override
    public String getDesktopUrl() {
        return getMobileUrl();
    }
}
