/*
 * Fixed query prefix that reads no settings; the desktop form is the same string as the mobile
 * one.
 */
package app.search;

public class StartpageEngine implements SearchEngine {
    @Override
    public String getName() {
        return "startpage";
    }

    @Override
    public String getMobileUrl() {
        return "https://startpage.com/do/search?query=";
    }

    @Override
    public String getDesktopUrl() {
        return getMobileUrl();
    }
}
