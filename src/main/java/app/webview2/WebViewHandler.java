package app.webview2;

import android.webkit.WebView;

import app.webview.bridge.JsCallback;
import app.core.webview.config.WebViewSettings;

/**
 * 处理WebView侧请求
 */
public interface WebViewHandler {
    /**
     * 判断是否处理该请求
     * @param webView 发出请求的WebView
     * @param url webview侧请求URL
     * @return true如果这个请求需要处理，否则不处理
     */
    boolean shouldHandle(WebView webView, String url, int navigation);

    void setCallback(JsCallback bridge);

    String getInterfaceName();

    void attachView(WebView webView);

    WebViewSettings getSettings();
}
