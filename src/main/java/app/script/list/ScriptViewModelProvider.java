/*
 * Dagger factory for SelectionViewModel. It keeps the WebViewHandler provider, and each get call
 * pulls a handler and builds a new view model, so every call yields a separate instance.
 */
package app.script.list;

import app.webview2.WebViewHandler;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ScriptViewModelProvider implements Factory<SelectionViewModel> {
  public final Provider<WebViewHandler> provider;
  
  public ScriptViewModelProvider(Provider<WebViewHandler> provider) {
    this.provider = provider;
  }
  
  public static ScriptViewModelProvider create(Provider<WebViewHandler> paramProvider) {
    return new ScriptViewModelProvider(paramProvider);
  }
  
  public static SelectionViewModel createViewModel(WebViewHandler paramWebViewHandler) {
    return new SelectionViewModel(paramWebViewHandler);
  }
  
  @Override
  public SelectionViewModel get() {
    return createViewModel(provider.get());
  }
}
