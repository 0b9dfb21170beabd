/*
 * Query prefix built from optional params in settings, shared by the mobile and desktop forms.
 */
package app.search;

import app.browser.core.settings.SearchSettings;
import app.webutil.UrlUtils;

public class ToutiaoEngine implements SearchEngine {
    @Override
    public String getName() {
        return "toutiao";
    }

    @Override
    public String getMobileUrl() {
        String rawParams = SearchSettings.getInstance().getToutiaoParams();
        // Params with an http scheme are used whole; otherwise a=1, for example, gives
        // search?a=1&keyword=.
        return rawParams != null && !rawParams.isEmpty() ?
                (!UrlUtils.hasHttpScheme(rawParams) ? "https://so.toutiao.com/search?" + rawParams + "&keyword=" : rawParams)
                : "https://so.toutiao.com/search?keyword=";
    }

    @Override
    public String getDesktopUrl() {
        return getMobileUrl();
    }
}
