/*
 * Query prefix customised by an optional 'from' value from settings, shared by both forms.
 */
package app.search;

import app.browser.core.settings.SearchSettings;
import app.webutil.UrlUtils;

public class ShenmaEngine implements SearchEngine {
    @Override
    public String getName() {
        return "shenma";
    }

    @Override
    public String getMobileUrl() {
        String from = SearchSettings.getInstance().getShenmaFrom();
        // A value with an http scheme is used whole; otherwise abc, for example, gives
        // s?from=abc&q=.
        return from != null && !from.isEmpty() ? (!UrlUtils.hasHttpScheme(from) ? "https://yz.m.sm.cn/s?from=" + from + "&q=" : from) : "https://yz.m.sm.cn/s?q=";
    }

    @Override
    public String getDesktopUrl() {
        return getMobileUrl();
    }
}
