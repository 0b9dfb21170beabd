/*
 * Static helpers for Android WebView. They configure settings and cookies, run JavaScript, pause,
 * resume, save and tear down a view, sample a pixel, and find the package providing WebView. Most
 * branches choose a call by Build.VERSION.SDK_INT. getWebViewPackage uses the public API on 26 and
 * later; on 21–25 it first tries getLoadedWebViewPackageInfo by reflection, then
 * getWebViewPackageFallback. executeJavascript uses evaluateJavascript from 19 and, earlier, a
 * "javascript:" URL prefixed with help from UrlUtils.isJavascriptUrl. No state is kept between
 * calls.
 */
package app.webutil;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * WebView Utils
 */
public class WebViewUtils {

    /**
     * Destroy WebView
     */
    public static void destroyWebView(WebView webView) {
        if (webView == null) return;
        // Loading stops and the app's clients are replaced by a plain WebViewClient and a null
        // chrome client before destroy, so later page events no longer reach them. Any exception
        // ends the teardown silently at that step.
        try {
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.setWebViewClient(new WebViewClient());
            webView.setWebChromeClient(null);
            webView.setTag(null);
            webView.clearHistory();
            webView.clearCache(false);

            webView.onPause();
            // freeMemory is called only up to API 19, where it was deprecated.
            if (Build.VERSION.SDK_INT <= 19) {
                webView.freeMemory();
            }
            webView.removeAllViews();
            webView.destroyDrawingCache();
            // destroy comes last; the WebView must not be used after this call.
            webView.destroy();
        } catch (Exception ignore) {
        }
    }

    public static PackageInfo getWebViewPackage(Context context) {
        // Below API 21 no provider package is reported, so the result is null.
        if (Build.VERSION.SDK_INT < 21) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= 26) {
            return WebView.getCurrentWebViewPackage();
        }
        PackageInfo webViewPackage;
        try {
            // A reflection failure returns null at once without trying the fallback. Only a null
            // result from the loaded-package call goes on to the fallback.
            webViewPackage = getLoadedWebViewPackageInfo();
        } catch (ClassNotFoundException | IllegalAccessException
                | InvocationTargetException | NoSuchMethodException e) {
            return null;
        }
        if (webViewPackage != null) {
            return webViewPackage;
        }
        return getWebViewPackageFallback(context);
    }

    @SuppressLint("PrivateApi")
    public static PackageInfo getLoadedWebViewPackageInfo()
            throws ClassNotFoundException, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException  {
        final Class<?> webViewFactory =
                Class.forName("android.webkit.WebViewFactory");
        // getLoadedPackageInfo is static, so invoke takes a null receiver; reflection exceptions
        // pass to the caller.
        final Method getLoadedPackageInfo = webViewFactory.getMethod("getLoadedPackageInfo");
        return (PackageInfo)getLoadedPackageInfo.invoke(null);
    }

    @SuppressLint("PrivateApi")
    public static PackageInfo getWebViewPackageFallback(Context context) {
        String stringCurrentWebViewPackage;
        try {
            int sdkInt = Build.VERSION.SDK_INT;
            // API 21–23 reads the package name from WebViewFactory, and later versions from
            // WebViewUpdateService. Both are static methods called with a null receiver.
            if (sdkInt >= 21 && sdkInt <= 23) {
                final Class<?> webViewFactory =
                        Class.forName("android.webkit.WebViewFactory");
                final Method getProviderClass = webViewFactory.getMethod("getWebViewPackageName");
                stringCurrentWebViewPackage = (String) getProviderClass.invoke(null);

            } else {
                final Class<?> webViewUpdateService =
                        Class.forName("android.webkit.WebViewUpdateService");
                final Method getCurrentWebViewPackageName =
                        webViewUpdateService.getMethod("getCurrentWebViewPackageName");
                stringCurrentWebViewPackage = (String) getCurrentWebViewPackageName.invoke(null);
            }

        } catch (ClassNotFoundException | IllegalAccessException
                | InvocationTargetException | NoSuchMethodException e) {
            return null;
        }
        if (stringCurrentWebViewPackage == null) return  null;
        PackageManager mPackageManager = context.getPackageManager();
        try {
            // Flags 0 ask for basic package info; a name that is not installed gives null.
            return mPackageManager.getPackageInfo(stringCurrentWebViewPackage, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Returns top-left pixel color of the specified View.
     * Returns 0 when error.
     */
    public static int getViewPixelColor(View view) {
        int color = 0;
        if (view == null) return color;
        Bitmap bitmap = null;
        try {
            // A 1×1 bitmap keeps only the view's origin when the whole view is drawn onto it, so
            // pixel (0,0) is the top-left color as ARGB. A fully transparent pixel also reads as
            // 0, the same as the error value.
            bitmap = Bitmap.createBitmap(
                    1, 1, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
            color = bitmap.getPixel(0, 0);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bitmap != null) {
                // The finally block frees the bitmap's pixel memory whether or not drawing
                // succeeded.
                bitmap.recycle();
            }
        }
        return color;
    }

    /**
     * Sets preferences of WebView, including storage, zoom and cookies.
     */
    @SuppressWarnings("deprecation")
    public static void configureWebSettings(WebView webView) {
        if (webView == null) return;
        final Context context = webView.getContext();

        // Both the drawing cache and the view background are fully transparent (alpha 0).
        webView.setDrawingCacheBackgroundColor(0x00000000);
        webView.setFocusable(true);
        if (Build.VERSION.SDK_INT < 23) {
            webView.setAnimationCacheEnabled(false);
        }
        webView.setBackgroundColor(0x00000000);
        webView.setScrollbarFadingEnabled(true);
        webView.setSaveEnabled(true);
        if (Build.VERSION.SDK_INT >= 16) {
            webView.setScrollBarSize(10);
        }

        final WebSettings settings = webView.getSettings();
        settings.setEnableSmoothTransition(true);
        if (Build.VERSION.SDK_INT >= 17) {
            try { // new in api 17
                settings.setMediaPlaybackRequiresUserGesture(true);
            } catch (Exception ignore) { }
        }
        if (Build.VERSION.SDK_INT <= 19) {
            // The database path is set only up to API 19, under the cache directory.
            settings.setDatabasePath(context.getCacheDir() + "/databases");
        }
        settings.setDomStorageEnabled(true);    // HTML5 offline web applications
        settings.setGeolocationDatabasePath(context.getFilesDir().toString());
        settings.setAllowFileAccess(true);
        settings.setDatabaseEnabled(true);
        settings.setSaveFormData(true);
        settings.setSupportZoom(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT <= 18) {
            settings.setPluginState(WebSettings.PluginState.ON);
        }
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setAllowContentAccess(true);
        settings.setMinimumFontSize(1);         // minimum valid font size
        if (Build.VERSION.SDK_INT >= 16) {
            // File access stays on for file: URLs, but scripts in those pages may not read other
            // file or universal origins.
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT <= 18) {
            settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                // Lets https pages show http images and media but not run http scripts; the call is
                // wrapped so a failure leaves the default.
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            } catch (Exception ignore) { }
        }

        // cookie
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Before API 21, CookieSyncManager must be created before cookies are synced. The
        // application context keeps that singleton from holding the view's context.
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.createInstance(context.getApplicationContext());
        }
    }

    /**
     * Executes JavaScript
     */
    public static void executeJavascript(WebView view, String script) {
        if (script == null || script.isEmpty() || view == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                // The script's result is discarded because no callback is given; exceptions are
                // swallowed.
                view.evaluateJavascript(script, null);
            } catch (Exception ignore) { }

        } else {
            // The prefix check ignores case, so an existing "JavaScript:" prefix is not doubled.
            if (!UrlUtils.isJavascriptUrl(script)) {
                script = "javascript:" + script;
            }
            view.loadUrl(script);
        }
    }

    /**
     * Pauses WebView
     */
    public static void pauseWebView(WebView view) {
        if (view == null) return;
        view.onPause();
    }

    /**
     * Resumes WebView
     */
    public static void resumeWebView(WebView view) {
        if (view == null) return;
        view.onResume();
    }

    /**
     * Saves the web page as a web archive.
     */
    public static boolean saveWebPage(WebView webView, String filePath) {
        if (webView == null || filePath == null || filePath.length() <= 0) {
            return false;
        }
        try {
            // true means only that saveWebArchive did not throw.
            webView.saveWebArchive(filePath);
            return true;

        } catch (Exception ignore) {
        }
        return false;
    }

    /**
     * Same behavior as executeJavascript, with the same null and empty checks.
     */
    public static void runScript(WebView view, String script) {
        executeJavascript(view, script);
    }
}
