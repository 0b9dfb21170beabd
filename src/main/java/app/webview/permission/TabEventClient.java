/*
 * Passes window close and new-window requests from a page to a `TabListener`. A window is created
 * only for a non-null, shown view with a result message.
 */
package app.webview.permission;

import android.os.Message;

import core.browser.web.client.BrowserClient;
import app.webview.ActionWebView;

public class TabEventClient extends BrowserClient {
	public final TabListener listener;

	public TabEventClient(TabListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onCloseWindow(ActionWebView webView) {
		listener.onTabRequest(webView);
		return true;
	}

	@Override
	public boolean onCreateWindow(ActionWebView webView, boolean isDialog, boolean isUserGesture, Message resultMsg) {
		// Each early return still returns true, but `resultMsg` is never sent.
		if (webView == null) return true;
		if (!webView.isShown()) return true;
		if (resultMsg == null) return true;
		listener.onResubmit(isDialog, isUserGesture, resultMsg);
		return true;
	}

	public interface TabListener {
		void onTabRequest(ActionWebView webView);
		void onResubmit(boolean isDialog, boolean isUserGesture, Message resultMsg);
	}
}
