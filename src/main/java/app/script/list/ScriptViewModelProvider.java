package app.script.list;

import app.webview2.WebViewHandler;

import e.a.d_2;

import g.a.a_2;

/**
 * Builds a SelectionViewModel per get() call, pulling a fresh WebViewHandler from the provider
 * each time.
 */
public final class ScriptViewModelProvider implements d_2<SelectionViewModel> {
  public final a_2<WebViewHandler> provider;
  
  public ScriptViewModelProvider(a_2<WebViewHandler> provider) {
    this.provider = provider;
  }
  
  public static ScriptViewModelProvider create(a_2<WebViewHandler> paramProvider) {
    return new ScriptViewModelProvider(paramProvider);
  }
  
  /**
   * Static factory so the view model can be built without a provider instance.
   */
  public static SelectionViewModel createViewModel(WebViewHandler paramWebViewHandler) {
    return new SelectionViewModel(paramWebViewHandler);
  }
  
  @Override
  public SelectionViewModel get() {
    return createViewModel(provider.get());
  }
}
