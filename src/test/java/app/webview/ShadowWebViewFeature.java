/*
 * Answers every WebViewFeature.isFeatureSupported query with false, so code under test always
 * takes its path for an unsupported feature.
 */
package app.webview;

import androidx.webkit.WebViewFeature;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric's WebView comes without a WebView APK, so it supports none of the androidx.webkit
 * features (the real classes would report them and then throw when used).
 */
@Implements(value = WebViewFeature.class, isInAndroidSdk = false)
public class ShadowWebViewFeature {

    @Implementation
    public static boolean isFeatureSupported(String feature) {
        return false;
    }
}
