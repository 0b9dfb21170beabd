package app.core.webview.config;

/**
 * The user-script store that the page's script handler serves (the user-script work fills it in).
 */
public class WebViewSettings {
    private static WebViewSettings instance;

    public static synchronized WebViewSettings getInstance() {
        if (instance == null) {
            instance = new WebViewSettings();
        }
        return instance;
    }
}
