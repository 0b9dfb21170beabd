/*
 * Tracks a theme color per page URL in `colorCache` and reports it to a `ThemeListener` and the
 * view's accent color. When nothing is cached and ad blocking is off, the color is sampled from
 * the drawn page 200 ms after a request. The sampling request is made at page start and retried
 * while progress is above 70%. A cached value of 0 means "not sampled yet": page finish then
 * reports the default color without setting the accent.
 */
package app.webview.permission;

import android.graphics.Bitmap;
import android.graphics.Color;

import app.main.data.page.HtmlUtils;
import app.browser.data.prefs.AppSettings;
import app.browser.common.style.AnimationUtils;
import i.a.w.alertguard.HostSettings;
import core.browser.web.client.BrowserClient;
import app.webutil.UrlUtils;
import app.webutil.WebViewUtils;
import app.webview.ActionWebView;
import lib.common.ui.util.ThemeUtils;

import java.lang.ref.WeakReference;

import via.mod.R;

public class ThemeColorClient extends BrowserClient {
	public final ThemeListener listener;
	public final HostSettings colorCache;
	public final AppSettings settings;

	public ThemeColorClient(HostSettings colorCache, AppSettings settings, ThemeListener listener) {
		this.colorCache = colorCache;
		this.settings = settings;
		this.listener = listener;
	}

	@Override
	public void onFlagsChanged(ActionWebView webView, int flags) {
		if (webView == null) return;
		if ((flags & 0x01) == 0x01) {
			String url = webView.getUrl();
			String resolvedUrl = HtmlUtils.resolveLocalUrl(webView.getContext(), url);
			if (HtmlUtils.isLocalPage(resolvedUrl)) {
				// Local pages report 0.
				listener.onThemeColor(0);
				return;
			}

			int color = colorCache.getValue(url, AnimationUtils.getDefaultColor(webView.getContext()));
			listener.onThemeColor(color);
		}
	}

	public final void requestThemeColor(ActionWebView webView, String url) {
		if (webView == null || url == null || url.isEmpty()) return;
		// URLs `colorCache` already holds are not sampled again.
		if (!settings.isAdBlockEnabled() && !colorCache.hasHost(url)) {
			if (UrlUtils.isViewSource(url)) {
				int color = AnimationUtils.getDefaultColor(webView.getContext());
				webView.setAccentColor(color);
				if (webView.isShown()) listener.onThemeColor(color);
			} else {
				// Storing 0 first marks the URL as present, so later calls do not post another
				// sample.
				colorCache.setValue(url, 0);
				// Sample the page color after it has had time to draw
				WeakReference<ActionWebView> webViewRef = new WeakReference<>(webView);
				webView.postDelayed(() -> applyThemeColor(webViewRef, url), 200);
			}
		}
	}

	private void applyThemeColor(WeakReference<ActionWebView> webViewRef, String url) {
		ActionWebView webView = webViewRef.get();
		if (webView == null) return;

		int color = WebViewUtils.getViewPixelColor(webView);
		// A zero pixel color falls back to the theme's color attribute.
		if (color == 0) {
			color = ThemeUtils.resolveColor(webView.getContext(), R.attr.a2);
		}
		colorCache.setValue(url, color);
		webView.setAccentColor(color);
		if (webView.isShown()) listener.onThemeColor(color);
	}

	@Override
	public void onPageStarted(ActionWebView webView, String url) {
		if (!HtmlUtils.isSpecialPage(webView.getContext(), url)) {
			requestThemeColor(webView, url);
		}
	}

	@Override
	public void onPageFinished(ActionWebView webView, String url, Bitmap icon) {
		String resolvedUrl = HtmlUtils.resolveLocalUrl(webView.getContext(), url);
		int color;
		if (HtmlUtils.isLocalPage(resolvedUrl)) {
			color = Color.TRANSPARENT;
			webView.setAccentColor(color);
		} else {
			color = colorCache.getValue(url, 0);
			if (color == 0) {
				color = AnimationUtils.getDefaultColor(webView.getContext());
			} else {
				webView.setAccentColor(color);
			}
		}

		if (webView.isShown()) listener.onThemeColor(color);
	}

	@Override
	public void onProgressChanged(ActionWebView webView, int progress) {
		// From 71% to 100% progress, pages still cached as 0 ask for a sample again.
		// `requestThemeColor` decides whether one is posted.
		if (progress > 70 && progress <= 100) {
			String url = webView.getUrl();
			if (!HtmlUtils.isSpecialPage(webView.getContext(), url)) {
				int color = colorCache.getValue(url, 0);
				if (color != 0) return;

				requestThemeColor(webView, url);
			}
		}
	}

	public interface ThemeListener {
		void onThemeColor(int color);
	}
}
