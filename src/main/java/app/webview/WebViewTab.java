/*
 * Holds one browser tab whose ActionWebView is created on demand and can be dropped while its
 * state is kept in a Bundle. obtainWebView asks the host for a view, gives it the tab id and
 * restores it from the bundle. saveWebViewState fills the bundle with the engine's state, the URL
 * and a packed scroll offset; saveAndRelease and setSavedState let the tab drop its view so the
 * bundle is the only record. restoreWebView reloads the URL if history was not restored and
 * applies the saved scroll after a short delay.
 */
package app.webview;

import android.os.Bundle;
import android.webkit.WebBackForwardList;

import app.webutil.WebViewUtils;

import java.lang.ref.WeakReference;

public class WebViewTab implements lib.common.base.model.Tab {
    public interface WebViewTabHost {
        public ActionWebView createWebView();
        public void onUrlRestored(final ActionWebView webView, final String url);
    }

    public final int id;
    /**
     * The only record of a released tab; rewritten by saveWebViewState and replaced by
     * setSavedState.
     */
    public Bundle savedState = new Bundle();
    public final WebViewTabHost host;
    public ActionWebView webView;
    public long scrollPosition = 0;

    public WebViewTab(final int id, final WebViewTabHost host) {
        this.id = id;
        this.host = host;
    }

    public ActionWebView obtainWebView() {
        if (webView != null)
            return webView;
        // The view takes the tab id, so the view id matches the tab.
        webView = createWebView();
        webView.setId(id);
        restoreWebView();
        return webView;
    }

    public final ActionWebView createWebView() {
        return host.createWebView();
    }

    public final void destroyWebView() {
        if (webView == null) return;
        // The field is cleared after destroying, so isReleased and later calls see no view.
        WebViewUtils.destroyWebView(webView);
        webView = null;
    }

    public ActionWebView peekWebView() {
        return webView;
    }

    public long getScrollPosition() {
        return scrollPosition;
    }

    public Bundle getSavedState() {
        // Refreshes the bundle from the live view so callers get current state.
        if (webView != null)
            saveWebViewState();
        return savedState;
    }

    public String getCurrentUrl() {
        // A live view is asked first; a released tab answers from the URL stored in the bundle.
        return webView != null ? webView.getUrl() : savedState != null ? savedState.getString("url", null) : null;
    }

    @Override
    public String getUrl() {
        return getCurrentUrl();
    }

    @Override
    public String getTitle() {
        return webView == null ? null : webView.getTitle();
    }

    /** The showing tab: only its view is in the page container. */
    @Override
    public boolean isActive() {
        return webView != null && webView.getParent() != null;
    }

    @Override
    public android.graphics.Bitmap getFavicon() {
        return webView == null ? null : webView.getFavicon();
    }

    public boolean isReleased() {
        return webView == null;
    }

    public void release() {
        destroyWebView();
    }

    public void saveAndRelease() {
        if (webView == null) return;
        saveWebViewState();
        destroyWebView();
    }

    public final void restoreWebView() {
        if (webView == null) return;
        if (savedState.isEmpty()) {
            // A fresh tab notifies the host with a null URL and loads nothing.
            host.onUrlRestored(webView, null);
            return;
        }
        final WebBackForwardList backForwardList = webView.restoreState(savedState);
        final String currentUrl = backForwardList == null ? null :
                backForwardList.getCurrentItem() == null ? null : backForwardList.getCurrentItem().getUrl();
        // If the engine restored no current history item, the URL stored separately in the bundle
        // is loaded instead.
        boolean loadCurrentUrl = currentUrl == null || currentUrl.isEmpty();
        String url = currentUrl;
        if (loadCurrentUrl) {
            url = savedState.getString("url");
            loadCurrentUrl = url != null && !url.isEmpty();
        }
        host.onUrlRestored(webView, url);
        if (loadCurrentUrl)
            webView.loadUrl(url);
        final long scroll = savedState.getLong("scroll", 0);
        // The scroll is packed as X in the low 32 bits and Y in the high 32, so Y 500 with X 0 is
        // 500 << 32.
        if (scroll != 0) {
            final WeakReference<ActionWebView> reference = new WeakReference<>(webView);
            webView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        final ActionWebView webView = reference.get();
                                        if (webView == null) return;
                                        // The saved position is applied only if the page has not
                                        // already scrolled past 1000 pixels.
                                        if (webView.getScrollY() <= 1000)
                                            webView.scrollTo((int) scroll, (int) (scroll >>> 32));
                                    }
                                },
                    loadCurrentUrl ? 500 : 100);
        }
    }

    public final void saveWebViewState() {
        if (webView == null) return;
        // Cleared first so keys from an earlier save, such as a nonzero scroll, do not remain.
        savedState.clear();
        webView.saveState(savedState);
        final String url = webView.getUrl();
        if (url != null && !url.isEmpty())
            savedState.putString("url", url);
        final long scroll = (long) webView.getScrollX() | ((long) webView.getScrollY() << 32);
        if (scroll != 0)
            savedState.putLong("scroll", scroll);
    }

    public void setScrollPosition(long scrollPosition) {
        this.scrollPosition = scrollPosition;
    }

    public void setSavedState(final Bundle savedState) {
        this.savedState = savedState;
        // The live view is destroyed so the next obtainWebView builds one from the new bundle.
        destroyWebView();
    }
}
