/*
 * Reports page loads to a `PageListener`, sorting each page into special or normal by
 * `HtmlUtils.isSpecialPage`. Only special pages are reported when loading starts, while both kinds
 * are reported when it finishes. Finished http(s) URLs ending in `.user.js` are also passed on as
 * user-script links.
 */
package app.webview.permission;

import android.graphics.Bitmap;
import android.webkit.WebView;

import app.main.data.page.HtmlUtils;
import core.browser.web.client.BrowserClient;
import app.webview.ActionWebView;

public class PageLoadClient extends BrowserClient {
	public final PageListener listener;

	public PageLoadClient(PageListener listener) {
		this.listener = listener;
	}

	@Override
	public void onPageStarted(ActionWebView webView, String url) {
		if (HtmlUtils.isSpecialPage(webView.getContext(), url)) listener.onSpecialPage(webView);
	}

	@Override
	public void onPageFinished(ActionWebView webView, String url, Bitmap icon) {
		if (url == null || url.isEmpty()) return;

		if ((url.startsWith("http://") || url.startsWith("https://")) && url.endsWith(".user.js")) {
			listener.onUserScriptUrl(url);
		}

		if (!HtmlUtils.isSpecialPage(webView.getContext(), url)) {
			listener.onNormalPage(webView);
		} else {
			listener.onSpecialPage(webView);
		}
	}

	public interface PageListener {
		void onUserScriptUrl(String url);
		/**
		 * Not called here; `TabFlagClient` asks it whether each tab flag bit should be set.
		 */
		boolean shouldSetFlag(WebView webView, int flag);
		void onNormalPage(WebView webView);
		void onSpecialPage(WebView webView);
	}
}
