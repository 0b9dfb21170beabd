/*
 * Keeps a per-tab bitmask of three flags (0x01, 0x02, 0x04), keyed by the view's tab id. Page
 * start, load progress and page finish each ask the listener's `shouldSetFlag` whether to set a
 * bit. A bit that is already set is not asked about again until the page finishes.
 */
package app.webview.permission;

import android.graphics.Bitmap;

import core.browser.web.client.BrowserClient;
import app.webview.ActionWebView;

import app.main.data.page.HtmlUtils;

import java.util.HashMap;
import java.util.Map;

public class TabFlagClient extends BrowserClient {
	public final PageLoadClient.PageListener listener;
	/**
	 * Tabs whose mask drops to zero are removed, so only tabs with a set bit have an entry.
	 */
	public final Map<Integer, Integer> tabFlags;

	public TabFlagClient(PageLoadClient.PageListener listener) {
		this.listener = listener;
		this.tabFlags = new HashMap<>();
	}

	public final boolean isFlagClear(ActionWebView webView, int flag) {
		if (webView == null) return true;
		Integer tempFlags = tabFlags.get(webView.getTabId());
		// True when any bit of `flag` is missing. For example, a mask of 0x03 checked against 0x04
		// is clear.
		return tempFlags == null || (tempFlags & flag) != flag;
	}

	public final void setTabFlag(ActionWebView webView, int flag, boolean value) {
		if (webView == null) return;
		Integer tempFlags = tabFlags.get(webView.getTabId());
		if (tempFlags == null) tempFlags = 0x00;
		// For example, a mask of 0x03 with flag 0x02 cleared becomes 0x01; clearing 0x01 next
		// gives 0, and the entry is removed.
		tempFlags = value ? tempFlags | flag : tempFlags & ~flag;
		if (tempFlags == 0) {
			if (tabFlags.get(webView.getTabId()) != null) {
				tabFlags.remove(webView.getTabId());
			}
		} else {
			tabFlags.put(webView.getTabId(), tempFlags);
		}
	}

	@Override
	public void onPageStarted(ActionWebView webView, String url) {
		if (isFlagClear(webView, 0x01)) setTabFlag(webView, 0x01, listener.shouldSetFlag(webView, 0x01));
		if (isFlagClear(webView, 0x02)) setTabFlag(webView, 0x02, listener.shouldSetFlag(webView, 0x02));
		if (isFlagClear(webView, 0x04)) setTabFlag(webView, 0x04, listener.shouldSetFlag(webView, 0x04));
	}

	@Override
	public void onPageFinished(ActionWebView webView, String url, Bitmap icon) {
		// 0x07 sets or clears all three bits at once. This runs before the URL check, so even an
		// empty URL resets the mask.
		setTabFlag(webView, 0x07, HtmlUtils.isSpecialPage(webView.getContext(), url));
		if (url == null || url.isEmpty()) return;

		if ((url.startsWith("http://") || url.startsWith("https://")) && url.endsWith(".user.js")) {
			listener.onUserScriptUrl(url);
		}

		setTabFlag(webView, 0x01, listener.shouldSetFlag(webView, 0x01));
	}

	@Override
	public void onProgressChanged(ActionWebView webView, int progress) {
		// Bit 0x01 is asked about below 50% progress and bit 0x02 from 50% to 99%. Bit 0x04 is
		// asked about only at page start.
		if (progress < 50 && isFlagClear(webView, 0x01)) setTabFlag(webView, 0x01, listener.shouldSetFlag(webView, 0x01));
		if (progress >= 50 && progress < 100 && isFlagClear(webView, 0x02)) setTabFlag(webView, 0x02, listener.shouldSetFlag(webView, 0x02));
	}
}
