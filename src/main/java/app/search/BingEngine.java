/*
 * Query prefix that takes an optional parameter string from settings; the mobile and desktop forms
 * are the same.
 */
package app.search;

import app.browser.core.settings.SearchSettings;
import app.webutil.UrlUtils;

public class BingEngine implements SearchEngine {
    @Override
    public String getName() {
        return "bing";
    }

    @Override
    public String getMobileUrl() {
        String params = SearchSettings.getInstance().getBingParams();
        // Params with an http scheme are used as the full prefix; otherwise a=1, for example,
        // yields search?a=1&q=.
        return params != null && !params.isEmpty() ? (!UrlUtils.hasHttpScheme(params) ? "https://www.bing.com/search?" + params + "&q=" : params) : "https://www.bing.com/search?q=";
    }

    @Override
    public String getDesktopUrl() {
        return getMobileUrl();
    }
}
