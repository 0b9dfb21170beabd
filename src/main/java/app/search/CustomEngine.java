/*
 * Engine holding one fixed prefix given at construction. Both forms return that prefix, and the
 * name is always "unknown".
 */
package app.search;

public class CustomEngine implements SearchEngine {
    public final String url;

    public CustomEngine(String url) {
        this.url = url;
    }

    @Override
    public String getName() {
        return "unknown";
    }

    @Override
    public String getMobileUrl() {
        return url;
    }

    @Override
    public String getDesktopUrl() {
        return getMobileUrl();
    }
}
