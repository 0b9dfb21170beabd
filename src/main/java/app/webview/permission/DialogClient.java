/*
 * Shows the page's JavaScript alert, confirm, prompt and before-unload dialogs, and the
 * form-resubmission and HTTP authentication dialogs, for the WebView. Each handler first checks
 * `webView.isShown()`; for a hidden view it answers the pending request right away with no dialog.
 * Alerts and confirms are counted per host through the shared `JsAlertLimiter` instance. That
 * count decides whether the dialog is skipped, shown with a "don't show again" checkbox, or shown
 * plainly. The button callbacks report the user's choice back through `suppress`. Every handler
 * returns true, so the pending result, message or handler must be answered by one of the callbacks
 * here.
 */
package app.webview.permission;

import android.content.Context;
import android.os.Build;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.widget.EditText;

import i.a.w.alertguard.JsAlertLimiter;
import core.browser.web.client.BrowserClient;
import app.webutil.UrlUtils;
import app.webview.ActionWebView;
import app.dialog.DialogBuilder;
import lib.common.ui.util.FocusUtils;
import lib.ui.util.StringUtils;

import via.mod.R;

public class DialogClient extends BrowserClient {
	/**
	 * Shared per-host counter. `tally` is called when a dialog is requested and `suppress` when
	 * one is answered. The boolean argument is false for alerts and true for confirms.
	 */
	public final JsAlertLimiter siteSettings;

	public DialogClient() {
		siteSettings = JsAlertLimiter.getInstance();
	}

	@Override
	public boolean onFormResubmission(ActionWebView webView, Message dontResend, Message resend) {
		// A hidden view cannot show a dialog, so the form is not re-posted.
		if (!webView.isShown()) {
			dontResend.sendToTarget();
			return true;
		}

		// The neutral button is OK and resends the form. The positive button and cancelling both
		// send `dontResend`, so exactly one message goes out per dialog.
		DialogBuilder.create(webView.getContext())
				.setTitle(R.string.vm)
				.setMessage(R.string.lq)
				.setCancelable2(true)
				.setCanceledOnTouchOutside(false)
				.setOnCancelListener(dialog -> dontResend.sendToTarget())
				.setNeutralButton(android.R.string.ok, (view, result) -> resend.sendToTarget())
				.setPositiveButton(android.R.string.cancel, view -> dontResend.sendToTarget())
				.show();
		return true;
	}

	@Override
	public boolean onJsAlert(ActionWebView webView, String url, String message, JsResult result) {
		// Hidden views cancel the alert rather than leaving the script blocked.
		if (!webView.isShown()) {
			result.cancel();
			return true;
		}

		String host = UrlUtils.getHost(url);
		// Hostless URLs all share the "default" key, so such pages are counted together.
		String siteName = TextUtils.isEmpty(host) ? "default" : host;
		int flags = siteSettings.tally(siteName, false);
		// A tally of 2 drops the alert silently. A tally of 1 adds the checkbox. Any other value
		// shows a plain dialog.
		if (flags == 2) {
			result.cancel();
			return true;
		}

		boolean includeSettings = flags == 1;

		Context context = webView.getContext();
		String title = TextUtils.isEmpty(host) ? context.getString(R.string.fi) : context.getString(R.string.fj, host);

		DialogBuilder builder = DialogBuilder.create(context)
				.setTitle(title)
				.setMessage(message)
				.setCancelable2(true)
				.setCanceledOnTouchOutside(false)
				.setOnCancelListener(dialog -> result.cancel())
				.setNeutralButton(android.R.string.ok, (view, r) -> confirmOnce(result, siteName, includeSettings, view, r));
		// The checkbox exists only when `includeSettings` is true; `confirmOnce` ignores
		// `r.checked` otherwise.
		if (includeSettings) builder.setCheckBox(R.string.jd, false);
		builder.show();
		return true;
	}

	@Override
	public boolean onJsBeforeUnload(ActionWebView webView, String url, String message, JsResult result) {
		if (!webView.isShown()) {
			// A hidden view confirms `beforeunload`, so the page is left without asking.
			result.confirm();
			return true;
		}

		DialogBuilder.create(webView.getContext())
				.setTitle(R.string.du)
				.setMessage(message)
				.setCancelable2(true)
				.setCanceledOnTouchOutside(false)
				.setOnCancelListener(dialog -> result.cancel())
				.setNeutralButton(R.string.kv, (view, r) -> result.confirm())
				.setPositiveButton(R.string.s3, view -> result.cancel())
				.show();
		return true;
	}

	@Override
	public boolean onJsConfirm(ActionWebView webView, String url, String message, JsResult result) {
		if (!webView.isShown()) {
			result.cancel();
			return true;
		}

		String host = UrlUtils.getHost(url);
		String siteName = TextUtils.isEmpty(host) ? "default" : host;
		// Counted with `true`, the same value `confirmAlways` and `denyAlways` pass to `suppress`,
		// so confirms are tracked apart from alerts.
		int flags = siteSettings.tally(siteName, true);
		if (flags == 2) {
			result.cancel();
			return true;
		}

		boolean includeSettings = flags == 1;

		Context context = webView.getContext();
		String title = TextUtils.isEmpty(host) ? context.getString(R.string.fi) : context.getString(R.string.fj, host);

		DialogBuilder builder = DialogBuilder.create(context)
				.setTitle(title)
				.setMessage(message)
				.setCancelable2(true)
				.setCanceledOnTouchOutside(false)
				.setOnCancelListener(dialog -> result.cancel())
				.setNeutralButton(android.R.string.ok, (view, r) -> confirmAlways(result, siteName, includeSettings, view, r))
				.setPositiveButton(android.R.string.cancel, (view, r) -> denyAlways(result, siteName, includeSettings, view, r));
		if (includeSettings) builder.setCheckBox(R.string.jd, false);
		builder.show();
		return true;
	}

	@Override
	public boolean onJsPrompt(ActionWebView webView, String url, String message, String defaultValue, JsPromptResult result) {
		if (!webView.isShown()) {
			result.cancel();
			return true;
		}

		// Bridge probes get an empty answer without a dialog
		if (message != null && message.startsWith("BdboxApp:{\"obj\":\"")) {
			result.confirm("");
			return true;
		}

		String host = UrlUtils.getHost(url);
		Context context = webView.getContext();
		String title = TextUtils.isEmpty(host) ? context.getString(R.string.fi) : context.getString(R.string.fj, host);

		DialogBuilder builder = DialogBuilder.create(context)
				.setTitle(title)
				.addEditText(defaultValue, defaultValue, InputType.TYPE_CLASS_TEXT)
				.setCancelable2(true)
				.setCanceledOnTouchOutside(false)
				.setOnCancelListener(dialog -> result.cancel())
				.setNeutralButton(android.R.string.ok, (view, r) -> {
					// The first edit text is the only one added, so `edits[0]` is the typed
					// answer. A missing or null array gives the page an empty string instead of
					// null.
					String[] edits = r.edits;
					String input = edits != null && edits.length >= 1 ? edits[0] : null;
					result.confirm(input == null ? "" : input);
				})
				.setPositiveButton(android.R.string.cancel, view -> result.cancel());
		// The message is set only when non-empty, so a blank prompt shows just the input field.
		if (message != null && !message.isEmpty()) builder.setMessage(message);
		builder.show();
		return true;
	}

	@Override
	public boolean onReceivedHttpAuthRequest(ActionWebView webView, HttpAuthHandler authHandler, String host, String realm) {
		if (!webView.isShown()) {
			authHandler.cancel();
			return true;
		}

		// Fresh view ids let `findEditText` fetch each field after the builder has created them.
		int editUsernameId = FocusUtils.generateViewId();
		int editPasswordId = FocusUtils.generateViewId();

		DialogBuilder builder = DialogBuilder.create(webView.getContext())
				.setTitle(R.string.vy)
				.addEditText(editUsernameId, "", R.string.j8, InputType.TYPE_CLASS_TEXT)
				.addEditText(editPasswordId, "", R.string.j4, InputType.TYPE_CLASS_TEXT)
				.setCancelable2(true)
				.setCanceledOnTouchOutside(false)
				.setOnCancelListener(dialog -> authHandler.cancel())
				.setNeutralButton(android.R.string.ok, (view, result) -> {
					String[] edits = result.edits;
					// Fields come back in the order they were added: index 0 is the username and
					// index 1 is the password. Fewer than two values cancels the request.
					if (edits.length < 2) {
						authHandler.cancel();
						return;
					}
					String username = StringUtils.trimToEmpty(edits[0]);
					String password = StringUtils.trimToEmpty(result.edits[1]);
					// Both fields blank after trimming counts as a cancel. One filled field still
					// proceeds, with the other as an empty string.
					if (username.isEmpty() && password.isEmpty()) {
						authHandler.cancel();
						return;
					}
					authHandler.proceed(username, password);
				})
				.setPositiveButton(android.R.string.cancel, view -> authHandler.cancel());

		EditText editPassword = builder.findEditText(editPasswordId);
		// The password field is switched to hidden, no-suggestion input here, because
		// `addEditText` created it as plain text.
		editPassword.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		FocusUtils.showKeyboard(editPassword);
		// `setAutofillHints` exists only from API 26, hence the version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			builder.findEditText(editUsernameId).setAutofillHints(View.AUTOFILL_HINT_USERNAME);
			editPassword.setAutofillHints(View.AUTOFILL_HINT_PASSWORD);
		}
		builder.show();
		return true;
	}

	/**
	 * Confirms the alert and records the answer under the alert count (`false`). The "stop" choice
	 * counts only when the checkbox was actually shown.
	 */
	private void confirmOnce(JsResult result, String siteName, boolean allowSettings, View view, DialogBuilder.Result r) {
		result.confirm();
		siteSettings.suppress(siteName, false, allowSettings && r.checked);
	}

	private void confirmAlways(JsResult result, String siteName, boolean allowSettings, View view, DialogBuilder.Result r) {
		result.confirm();
		siteSettings.suppress(siteName, true, allowSettings && r.checked);
	}

	/**
	 * Cancels the confirm but records it under the same confirm count as `confirmAlways`.
	 */
	private void denyAlways(JsResult result, String siteName, boolean allowSettings, View view, DialogBuilder.Result r) {
		result.cancel();
		siteSettings.suppress(siteName, true, allowSettings && r.checked);
	}
}
