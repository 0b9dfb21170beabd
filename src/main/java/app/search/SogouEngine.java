/*
 * Query prefix customised by an optional bid from settings. The desktop form follows the mobile
 * one whenever a bid is set.
 */
package app.search;

import app.browser.core.settings.SearchSettings;
import app.webutil.UrlUtils;

public class SogouEngine implements SearchEngine {
    @Override
    public String getName() {
        return "sougou";
    }

    @Override
    public String getMobileUrl() {
        String bid = SearchSettings.getInstance().getSogouBid();
        // A bid with an http scheme is used whole; otherwise it is appended to a fixed bid prefix
        // ahead of keyword=.
        return bid != null && !bid.isEmpty() ? (!UrlUtils.hasHttpScheme(bid) ? "https://wap.sogou.com/web/sl?bid=sogou-mobb-" + bid + "&keyword=" : bid) : "https://wap.sogou.com/web/sl?keyword=";
    }

    @Override
    public String getDesktopUrl() {
        String bid = SearchSettings.getInstance().getSogouBid();
        // Any bid set sends the desktop form to getMobileUrl; only with no bid is the desktop
        // search path used.
        return bid != null && !bid.isEmpty() ? getMobileUrl() : "https://www.sogou.com/web?query=";
    }
}
