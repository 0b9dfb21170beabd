/*
 * Query prefix built from optional params in settings, shared by the mobile and desktop forms.
 */
package app.search;

import app.browser.core.settings.SearchSettings;
import app.webutil.UrlUtils;

public class YahooEngine implements SearchEngine {
    @Override
    public String getName() {
        return "yahoo";
    }

    @Override
    public String getMobileUrl() {
        String rawParams = SearchSettings.getInstance().getYahooParams();
        // Params with an http scheme are used whole; otherwise a=1, for example, gives
        // search?a=1&p=.
        return rawParams != null && !rawParams.isEmpty() ?
                (!UrlUtils.hasHttpScheme(rawParams) ? "https://search.yahoo.com/search?" + rawParams + "&p=" : rawParams)
                : "https://search.yahoo.com/search?p=";
    }

    @Override
    public String getDesktopUrl() {
        return getMobileUrl();
    }
}
