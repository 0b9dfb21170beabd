/*
 * Logs each page load error's code and description and returns false.
 */
package app.webview.permission;

import core.browser.web.client.BrowserClient;
import app.webview.ActionWebView;
import logging.core.Logger;

public class ErrorLogClient extends BrowserClient {
	@Override
	public boolean onReceivedError(ActionWebView view, int errorCode, String description, String failingUrl) {
		Logger.logError("error: %d, message: %s", errorCode, description);
		return false;
	}
}
