/*
 * Pairs a URL with one of the four open modes; both fields are fixed at construction.
 */
package app.browser.common.order;

/**
 * A URL to open and how: 0 current tab, 1 background tab, 2 new tab in front, 3 further tabs of a batch.
 */
public class TabRequest {
    public final String url;
    public final int mode;

    public TabRequest(String url, int mode) {
        this.url = url;
        this.mode = mode;
    }
}
