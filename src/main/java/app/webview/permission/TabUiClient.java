/*
 * Keeps the tab toolbar state in step with each tab's WebView through a `TabUiListener`. That
 * state covers the active tab, URL, progress, title with certificate, history entries and
 * favicons. `localPageFlags` records, per tab id, whether the last committed or finished page was
 * special. Progress reports use it so that such pages always show 100. Most events also call
 * `onTabCleared` for the tab.
 */
package app.webview.permission;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslCertificate;
import android.text.TextUtils;
import android.view.View;

import app.main.data.page.HtmlUtils;
import app.browser.data.prefs.AppSettings;
import app.main.ui.util.FaviconSaver;
import app.url.util.IconUtils;
import app.main.ui.util.TaskRunner;
import core.browser.web.client.BrowserClient;
import app.webutil.UrlUtils;
import app.webview.ActionWebView;

import java.util.HashMap;

public class TabUiClient extends BrowserClient {
	public final AppSettings settings;
	public final TabUiListener listener;
	public final HashMap<Integer, Boolean> localPageFlags;

	public TabUiClient(AppSettings settings, TabUiListener listener) {
		this.settings = settings;
		this.listener = listener;
		this.localPageFlags = new HashMap<>();
	}

	@Override
	public void onFlagsChanged(ActionWebView webView, int flags) {
		// Bit 0x01 marks the view as the one being shown.
		boolean showing = (flags & 0x01) == 0x01;
		if (webView == null) {
			if (showing) listener.onActiveTab(null);
			return;
		}
		// Sent for every non-null view, shown or not.
		listener.onTabCleared(webView.getTabId());
		if (!showing) return;
		listener.onActiveTab(webView);

		String url = webView.getUrl();
		String title = webView.getTitle();
		SslCertificate certificate = webView.getCertificate();
		boolean isLocalPage = HtmlUtils.isSpecialPage(webView.getContext(), url);

		listener.onUrlUpdated(url);
		listener.onProgress(isLocalPage ? 100 : webView.getProgress());
		// The title is preferred. Without one, a non-local page uses its URL as the title, and a
		// local page sends no page info.
		if (!TextUtils.isEmpty(title)) {
			listener.onPageInfo(title, url, certificate);
		} else if (!isLocalPage && !TextUtils.isEmpty(url)) {
			listener.onPageInfo(url, url, certificate);
		}
	}

	@Override
	public void onPageCommitVisible(ActionWebView webView, String url) {
		boolean isLocalPage = HtmlUtils.isSpecialPage(webView.getContext(), url);
		localPageFlags.put(webView.getTabId(), isLocalPage);
	}

	@Override
	public void onPageStarted(ActionWebView webView, String url) {
		webView.setVisibility(View.VISIBLE);

		// "http" also matches https URLs.
		if (url != null && url.startsWith("http")) {
			// A white background is used only when the app's night mode is on and the system's is
			// not.
			if (settings.isNightMode() && !settings.isSystemNightMode()) {
				webView.setBackgroundColor(Color.WHITE);
			}
		}
	}

	@Override
	public void onPageFinished(ActionWebView webView, String url, Bitmap icon) {
		boolean isLocalPage = HtmlUtils.isSpecialPage(webView.getContext(), url);
		localPageFlags.put(webView.getTabId(), isLocalPage);
		if (webView.isShown()) {
			boolean visible = true;
			if (!TextUtils.isEmpty(url) && !isLocalPage) {
				// Hides the view for non-local pages only when ad blocking, HTTPS-only and the
				// strict privacy policy are all on.
				if (settings.isAdBlockEnabled() && settings.isHttpsOnly() && settings.getPrivacyPolicy().isStrict()) {
					visible = false;
				}
			}
			if (!visible) webView.setVisibility(View.GONE);
			listener.onUrlUpdated(url);
		}
		if (!isLocalPage) {
			listener.onTabCleared(webView.getTabId());
		}
	}

	@Override
	public void onProgressChanged(ActionWebView webView, int progress) {
		if (!webView.isShown()) return;
		//noinspection SimplifiableConditionalExpression
		Boolean isLocalPage = localPageFlags.get(webView.getTabId()) == Boolean.FALSE ? false : true;
		if (!isLocalPage) {
			listener.onProgress(progress);
		} else {
			listener.onProgress(100);
		}
	}

	@Override
	public void onReceivedIcon(ActionWebView webView, Bitmap icon) {
		listener.onTabCleared(webView.getTabId());

		if (icon == null) return;
		Context context = webView.getContext();
		String url = webView.getUrl();
		// The page URL is captured now, so the save uses the page the icon arrived for.
		TaskRunner.execute(() -> FaviconSaver.saveFavicon(context, url, icon));
	}

	@Override
	public void onReceivedTitle(ActionWebView webView, String title) {
		String url = webView.getUrl();
		if (webView.isShown()) {
			SslCertificate certificate = webView.getCertificate();
			listener.onPageInfo(title, url, certificate);
		}
		listener.onHistoryUpdate(title, url);
		listener.onTabCleared(webView.getTabId());
	}

	@Override
	public void onReceivedTouchIconUrl(ActionWebView webView, String url, boolean precomposed) {
		// Touch icons named `favicon.ico` and icons for file pages are not saved.
		if (url.contains("favicon.ico")) return;
		String pageUrl = webView.getUrl();
		if (UrlUtils.isFileUrl(pageUrl)) return;
		String path = IconUtils.getIconDirectory(webView.getContext());
		TaskRunner.execute(() -> IconUtils.saveIcon(path, url, pageUrl));
	}

	public interface TabUiListener {
		void onPageInfo(String title, String url, SslCertificate certificate);
		void onActiveTab(ActionWebView activeView);
		void onProgress(int progress);
		void onHistoryUpdate(String title, String url);
		void onUrlUpdated(String url);
		void onTabCleared(int tabId);
	}
}
