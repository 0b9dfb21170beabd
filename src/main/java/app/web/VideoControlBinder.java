/*
 * Fluent setters record a WebView, a VideoController and two flags; apply then runs the video info
 * script in the page and configures the controller from its reply. applySettings parses that
 * reply. It installs a ControllerCallback only when the first value is positive and the controller
 * is shown. That callback sends position queries, seeks and speed changes back into the page
 * through more VideoScripts.
 */
package app.web;

import android.os.Build;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import app.url.util.LayoutUtils;

import lib.kit.ui.video.VideoController;
import app.webutil.UrlUtils;
import app.webutil.WebViewUtils;

import timber.log.Timber;

// Reads the playing video's values from the page and sets up the video controller for them.
public class VideoControlBinder {

    public WebView webView;

    public VideoController controller;

    public boolean gesturesEnabled, toolbarEnabled;

    public VideoControlBinder setWebView(WebView view) {
        this.webView = view;
        return this;
    }

    public VideoControlBinder setController(VideoController controller) {
        this.controller = controller;
        return this;
    }

    public VideoControlBinder setGesturesEnabled(boolean enabled) {
        this.gesturesEnabled = enabled;
        return this;
    }

    public VideoControlBinder setToolbarEnabled(boolean enabled) {
        this.toolbarEnabled = enabled;
        return this;
    }

    /**
     * evaluateJavascript needs API 19, and both controller and webView must be set; otherwise
     * nothing on the controller changes.
     */
    public void apply() {
        if (Build.VERSION.SDK_INT < 19 || controller == null || webView == null) {
            return;
        }
        String script = VideoScripts.getVideoInfoScript(webView.getContext());
        if (script == null) {
            return;
        }
        // The old callback is cleared before the asynchronous reply, so it is replaced only if
        // applySettings installs a new one.
        controller.setControllerCallback(null);
        controller.setToolbarEnabled(toolbarEnabled);
        // The host is read before the script runs, and the gesture and speed lookups use it once
        // the reply arrives.
        String url = UrlUtils.getHost(webView.getUrl());
        webView.evaluateJavascript(script, value -> applySettings(url, value));
    }

    // The script returns comma-separated values: two floats, then two ints for setVideoSize (16, 9 by default).
    private void applySettings(String url, String value) {
        Timber.d("get value: %s", value);
        int len = value.length();
        // evaluateJavascript returns a JSON value, so a string reply arrives wrapped in quotes,
        // which are stripped here.
        if (len > 1 && value.charAt(0) == value.charAt(len - 1) && value.charAt(0) == '"') {
            value = value.substring(1, len - 1);
        }
        String[] attrs = value.split(",");
        float scaleY = 1.0f;
        float scaleX = 0.0f;
        int ratioX = 16, ratioY = 9;
        // With three or fewer fields, only the default 16:9 size is applied and gestures are left
        // unchanged.
        if (attrs.length > 3) {
            try {
                // An "Infinity" first field keeps scaleX at 0 and scaleY at 1, so no callback is
                // installed, though the two ints are still read.
                if ("Infinity".equalsIgnoreCase(attrs[0])) {
                    scaleX = 0.0f;
                } else {
                    scaleX = Float.parseFloat(attrs[0]);
                    scaleY = Float.parseFloat(attrs[1]);
                }
                ratioX = Integer.parseInt(attrs[2]);
                ratioY = Integer.parseInt(attrs[3]);
            } catch (Exception e) {
                // A parse failure keeps the fields read before it. If the fourth field fails,
                // ratioX is already set while ratioY stays 9.
                Timber.e(e);
            }

            if (scaleX > 0.0f && controller.isShown()) {
                controller.setSpeedAdjustable(LayoutUtils.isSpeedAdjustable(url));
                controller.setProgressGestureEnabled(gesturesEnabled && LayoutUtils.isProgressGestureEnabled(url));
                // The constructor takes speed then scale, so scaleY becomes the value of getSpeed
                // and scaleX the value of getScale.
                controller.setControllerCallback(new ControllerCallback(webView, scaleY, scaleX));
            }
            // Volume and brightness gestures are set whenever more than three fields arrive, even
            // when no callback was installed.
            controller.setVolumeGestureEnabled(gesturesEnabled && LayoutUtils.isGestureEnabled(url));
            controller.setBrightnessGestureEnabled(gesturesEnabled && LayoutUtils.isGestureEnabled(url));
        }
        // For example, the reply "1.5,1,4,3" gives scaleX 1.5, scaleY 1 and a size of 4 by 3.
        controller.setVideoSize(ratioX, ratioY);
    }

    /**
     * Returns the fixed speed and scale it was built with, and forwards position, seek and speed
     * actions to the page's scripts.
     */
    public static class ControllerCallback implements VideoController.Callback {

        public final WebView webView;

        public final float speed, scale;

        public ControllerCallback(WebView webView, float speed, float scale) {
            this.webView = webView;
            this.speed = speed;
            this.scale = scale;
        }

        @Override
        public void queryValue(ValueCallback<Integer> callback) {
            // The test is > 19, so on API 19 itself the position is always reported as 0.
            if (Build.VERSION.SDK_INT > 19) {
                String script = VideoScripts.getPositionScript(webView.getContext());
                if (script != null) {
                    webView.evaluateJavascript(script, value -> {
                        int len = value.length();
                        if (len > 1 && value.charAt(0) == value.charAt(len - 1) && value.charAt(0) == '"') {
                            value = value.substring(1, len - 1);
                        }
                        // A reply that is not an integer, such as "null" for a script result of
                        // null, is logged and reported as 0.
                        try {
                            callback.onReceiveValue(Integer.parseInt(value));
                        } catch (Exception e) {
                            Timber.e(e);
                            callback.onReceiveValue(0);
                        }
                    });
                    return;
                }
            }
            callback.onReceiveValue(0);
        }

        @Override
        public void seekTo(int value) {
            // The seek and speed scripts are built for each call with the value inserted; no reply
            // is read here.
            WebViewUtils.runScript(webView, VideoScripts.getSeekScript(webView.getContext(), value));
        }

        @Override
        public void setSpeed(float value) {
            WebViewUtils.runScript(webView, VideoScripts.getSpeedScript(webView.getContext(), value));
        }

        @Override
        public float getSpeed() {
            return speed;
        }

        @Override
        public float getScale() {
            return scale;
        }
    }
}
