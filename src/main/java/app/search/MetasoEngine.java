/*
 * Query prefix built from optional params in settings, shared by the mobile and desktop forms.
 */
package app.search;

import app.browser.core.settings.SearchSettings;
import app.webutil.UrlUtils;

public class MetasoEngine implements SearchEngine {
    @Override
    public String getName() {
        return "metaso";
    }

    @Override
    public String getMobileUrl() {
        String params = SearchSettings.getInstance().getMetasoParams();
        // Params with an http scheme are used whole; otherwise a=1, for example, yields ?a=1&q=.
        return params != null && !params.isEmpty() ? (!UrlUtils.hasHttpScheme(params) ? "https://metaso.cn/?" + params + "&q=" : params) : "https://metaso.cn/?q=";
    }

    @Override
    public String getDesktopUrl() {
        return getMobileUrl();
    }
}
