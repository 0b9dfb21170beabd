/*
 * Lazily creates one shared holder that returns the WebViewHandler from SettingsProvider and the
 * AppStateManager singleton.
 */
package app.web;

import app.core.SettingsProvider;

import app.webview2.WebViewHandler;

public class PrefsHolder {

  public static PrefsHolder instance;

  /**
   * Creates the instance on the first call and returns that same one afterwards.
   */
  public static PrefsHolder getInstance() {
    if (instance == null) {
      instance = new PrefsHolder();
    }
    return instance;
  }

  public static WebViewHandler getDefaultPrefs() {
    return getInstance().getPrefs();
  }

  public final WebViewHandler getPrefs() {
    return SettingsProvider.webViewHandler();
  }

  /** What tells the browser to apply changed settings. */
  public final app.browser.data.prefs.AppStateManager getController() {
    return app.browser.data.prefs.AppStateManager.getInstance();
  }

}
