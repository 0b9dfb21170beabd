/*
 * Fixed prefixes that read no settings: the mobile form uses the touch search path and the desktop
 * form the plain one.
 */
package app.search;

public class YandexEngine implements SearchEngine {
    @Override
    public String getName() {
        return "yandex";
    }

    @Override
    public String getMobileUrl() {
        return "https://yandex.com/search/touch/?text=";
    }

    @Override
    public String getDesktopUrl() {
        return "https://yandex.com/search/?text=";
    }
}
