/*
 * Decides each TLS certificate error in three stages. First, a user setting of allowed error kinds
 * is checked. Next come per-host remembered decisions in the shared `SslErrorStore`. Failing both,
 * a dialog asks the user. `errorFlags` maps the error kinds to the same bit layout as
 * `getAllowedSslErrors`, and `describeSslErrors` lists the same kinds, in the same order, as
 * readable lines. While a dialog is pending, `addHandler` can absorb further handlers for the same
 * host and error. The dialog's allow or deny callback then answers every handler returned by
 * `takeHandlers` together, and can store the decision for the host.
 */
package app.webview.permission;

import android.content.Context;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.SslErrorHandler;
import android.widget.ScrollView;
import android.widget.TextView;

import app.browser.data.prefs.AppSettings;
import app.browser.common.style.AnimationUtils;
import app.url.util.LayoutUtils;
import i.a.w.alertguard.SslErrorStore;
import core.browser.web.client.BrowserClient;
import app.webutil.UrlUtils;
import app.webview.ActionWebView;
import app.dialog.DialogBuilder;
import lib.common.ui.util.FocusUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import via.mod.R;

public class SslErrorClient extends BrowserClient {
	public final AppSettings settings;
	public final SslErrorStore sslExceptions;

	public SslErrorClient(AppSettings settings) {
		this.settings = settings;
		this.sslExceptions = SslErrorStore.getInstance();
	}

	@Override
	public boolean onReceivedSslError(ActionWebView webView, SslErrorHandler handler, SslError error) {
		int allowedErrors = settings.getAllowedSslErrors();
		if (allowedErrors != 0) {
			int tempFlags = errorFlags(error);
			// The error proceeds only if every kind it has is allowed. For example, allowed 0x05
			// with untrusted and expired errors (0x05) proceeds, while untrusted plus host
			// mismatch (0x09) falls through.
			if ((allowedErrors & tempFlags) == tempFlags) {
				handler.proceed();
				return true;
			}
		}

		Context context = webView.getContext();

		String errorHost = error.getUrl();
		String currentHost = webView.getUrl();
		String errorHostName = UrlUtils.getHost(errorHost);
		String currentHostName = UrlUtils.getHost(currentHost);
		// The error's own host is preferred; the page's host is used when the error URL has none.
		String hostKey = TextUtils.isEmpty(errorHostName) ? currentHostName : errorHostName;

		int hostFlags = sslExceptions.getFlags(hostKey);
		// 1 and 2 are the values `allowSslError` and `denySslError` store when the checkbox is
		// ticked.
		if (hostFlags == 1) {
			handler.proceed();
			return true;
		} else if (hostFlags == 2) {
			handler.cancel();
			return true;
		}

		// Errors from another host are only offered to the user when the certificate is untrusted
		boolean sameHost = errorHostName.isEmpty() || currentHostName.isEmpty() || errorHostName.equals(currentHostName);
		int primaryError = error.getPrimaryError();
		// A mismatched-host error of any other kind is refused without asking.
		if (!sameHost && primaryError != SslError.SSL_UNTRUSTED) {
			handler.cancel();
			return true;
		}

		// When true, the handler is not answered here. It is answered by the allow or deny
		// callback through `takeHandlers`.
		if (sslExceptions.addHandler(hostKey, error, handler)) {
			return true;
		}

		List<String> errors = describeSslErrors(context, error);
		StringBuilder errorBuilder = new StringBuilder();
		for (String errorMsg : errors) {
			errorBuilder.append("- ").append(errorMsg).append('\n');
		}
		String errorString = errorBuilder.toString();

		String message = context.getString(R.string.rz,
				TextUtils.isEmpty(hostKey) ? context.getString(R.string.v5).toLowerCase(Locale.ROOT) : hostKey, errorString);

		DialogBuilder dialog = DialogBuilder.create(context)
				.setTitle(R.string.w2)
				.setCheckBox(R.string.ry, false)
				.setCancelable2(false)
				.setCanceledOnTouchOutside(false)
				.setNeutralButton(android.R.string.ok, (view, result) -> allowSslError(hostKey, error, handler, view, result))
				.setPositiveButton(android.R.string.cancel, (view, result) -> denySslError(hostKey, error, handler, view, result));

		SslCertificate certificate = error.getCertificate();
		if (certificate != null) {
			CharSequence certificateInfo = LayoutUtils.formatCertificate(context, error.getCertificate());
			SpannableString spannable = new SpannableString(message);
			// Tapping the error list replaces it with the certificate details
			ClickableSpan span = new ClickableSpan() {
				@Override
				public void onClick(View view) {
					ViewParent parent = view.getParent();
					if (parent instanceof ScrollView) {
						ViewGroup.LayoutParams params = ((ViewGroup) parent).getLayoutParams();
						// Grows the scroll area to at least two fifths of the screen. For example,
						// a 2000 px screen gives at least 800 px.
						params.height = Math.max(view.getMeasuredHeight(), FocusUtils.getScreenHeight(context) * 2 / 5);
						((ViewGroup) parent).setLayoutParams(params);
					}
					if (view instanceof TextView) {
						((TextView) view).setText(certificateInfo);
					}
				}
			};
			// The span covers exactly the bulleted error list inside the formatted message.
			int start = message.indexOf(errorString);
			int end = start + errorString.length();
			spannable.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannable.setSpan(new ForegroundColorSpan(AnimationUtils.getLinkColor(context)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			dialog.setMessage(spannable);
		} else {
			dialog.setMessage(message);
		}
		dialog.show();
		return true;
	}

	/**
	 * `url` is the host key. A ticked checkbox remembers "allow" for later errors on this host.
	 * All handlers gathered for this key and error are proceeded; only the dialog's own handler is
	 * proceeded if none are returned.
	 */
	private void allowSslError(String url, SslError error, SslErrorHandler handler, View view, DialogBuilder.Result result) {
		if (result.checked) sslExceptions.putFlags(url, 1);
		List<SslErrorHandler> handlers = sslExceptions.takeHandlers(url, error);
		if (handlers != null) {
			for (SslErrorHandler handlerExt : handlers) {
				handlerExt.proceed();
			}
		} else {
			handler.proceed();
		}
	}

	/**
	 * Mirrors `allowSslError`, storing 2 and cancelling instead.
	 */
	private void denySslError(String url, SslError error, SslErrorHandler handler, View view, DialogBuilder.Result result) {
		if (result.checked) sslExceptions.putFlags(url, 2);
		List<SslErrorHandler> handlers = sslExceptions.takeHandlers(url, error);
		if (handlers != null) {
			for (SslErrorHandler handlerExt : handlers) {
				handlerExt.cancel();
			}
		} else {
			handler.cancel();
		}
	}

	/**
	 * Bit layout: untrusted 0x01, date invalid 0x02, expired 0x04, ID mismatch 0x08, not yet valid
	 * 0x10, invalid 0x20.
	 */
	public final int errorFlags(SslError error) {
		int tempFlags = 0;
		if (error.hasError(SslError.SSL_UNTRUSTED)) tempFlags |= 0x01;
		if (error.hasError(SslError.SSL_DATE_INVALID)) tempFlags |= 0x02;
		if (error.hasError(SslError.SSL_EXPIRED)) tempFlags |= 0x04;
		if (error.hasError(SslError.SSL_IDMISMATCH)) tempFlags |= 0x08;
		if (error.hasError(SslError.SSL_NOTYETVALID)) tempFlags |= 0x10;
		if (error.hasError(SslError.SSL_INVALID)) tempFlags |= 0x20;
		return tempFlags;
	}

	public final List<String> describeSslErrors(Context context, SslError error) {
		List<String> errors = new ArrayList<>();
		if (error.hasError(SslError.SSL_UNTRUSTED)) errors.add(context.getString(R.string.rx));
		if (error.hasError(SslError.SSL_DATE_INVALID)) errors.add(context.getString(R.string.rs));
		if (error.hasError(SslError.SSL_EXPIRED)) errors.add(context.getString(R.string.ru));
		if (error.hasError(SslError.SSL_IDMISMATCH)) errors.add(context.getString(R.string.rt));
		if (error.hasError(SslError.SSL_NOTYETVALID)) errors.add(context.getString(R.string.rw));
		if (error.hasError(SslError.SSL_INVALID)) errors.add(context.getString(R.string.rv));
		return errors;
	}
}
