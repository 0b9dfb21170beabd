/*
 * Query prefix with optional params from settings. The mobile and desktop forms differ only when
 * no params are set.
 */
package app.search;

import app.browser.core.settings.SearchSettings;
import app.webutil.UrlUtils;

public class HaosouEngine implements SearchEngine {
    @Override
    public String getName() {
        return "haosou";
    }

    @Override
    public String getMobileUrl() {
        String params = SearchSettings.getInstance().getHaosouParams();
        // Params with an http scheme are used whole; other text is inserted before q=, so a=1
        // gives s?a=1&q=.
        return params != null && !params.isEmpty() ? (!UrlUtils.hasHttpScheme(params) ? "https://m.so.com/s?" + params + "&q=" : params) : "https://m.so.com/s?q=";
    }

    @Override
    public String getDesktopUrl() {
        String params = SearchSettings.getInstance().getHaosouParams();
        // With params set this builds the same string as getMobileUrl; only the unset case uses
        // the desktop host.
        return params != null && !params.isEmpty() ? (!UrlUtils.hasHttpScheme(params) ? "https://m.so.com/s?" + params + "&q=" : params) : "https://www.so.com/s?q=";
    }
}
