/*
 * Query prefix built from optional params in settings, shared by the mobile and desktop forms.
 */
package app.search;

import app.browser.core.settings.SearchSettings;
import app.webutil.UrlUtils;

public class GoogleEngine implements SearchEngine {
    @Override
    public String getName() {
        return "google";
    }

    @Override
    public String getMobileUrl() {
        String rawParams = SearchSettings.getInstance().getGoogleParams();
        // A value with an http scheme is the whole prefix; otherwise it precedes q=, so hl=en
        // gives search?hl=en&q=.
        return rawParams != null && !rawParams.isEmpty() ?
                !UrlUtils.hasHttpScheme(rawParams) ? "https://www.google.com/search?" + rawParams + "&q=" : rawParams
                : "https://www.google.com/search?q=";
    }

    @Override
    public String getDesktopUrl() {
        return getMobileUrl();
    }
}
