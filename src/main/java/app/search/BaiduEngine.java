/*
 * Builds this engine's query prefix and lets a 'from' value from settings customise it.
 */
package app.search;

import app.browser.core.settings.SearchSettings;
import app.webutil.UrlUtils;

public class BaiduEngine implements SearchEngine {
    @Override
    public String getName() {
        return "baidu";
    }

    @Override
    public String getMobileUrl() {
        String from = SearchSettings.getInstance().getBaiduFrom();
        if (from != null && !from.isEmpty()) {
            // A value with an http scheme replaces the whole prefix. Any other value becomes the
            // from parameter, so abc gives s?from=abc&word=.
            return !UrlUtils.hasHttpScheme(from) ? "https://m.baidu.com/s?from=" + from + "&word=" : from;
        } else {
            return "https://m.baidu.com/s?word=";
        }
    }

    @Override
    public String getDesktopUrl() {
        String from = SearchSettings.getInstance().getBaiduFrom();
        if (from != null && !from.isEmpty()) {
            // The desktop form does the same on the desktop host, keeping the ie=utf-8 parameter
            // first.
            return !UrlUtils.hasHttpScheme(from) ? "https://www.baidu.com/s?ie=utf-8&from=" + from + "&word=" : from;
        } else {
            return "https://www.baidu.com/s?ie=utf-8&word=";
        }
    }
}
