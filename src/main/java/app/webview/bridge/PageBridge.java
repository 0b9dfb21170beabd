/*
 * The JavaScript interface that pages reach. Calls arrive on a WebView background thread, are
 * checked against secret and are posted to a main-looper Handler, so Listener methods always run
 * on the main thread.
 */
package app.webview.bridge;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Locale;

import i.a.w.alertguard.ScriptBridge;

/**
 * The object pages reach as window.via: postMessage(secret, json) and download(secret, url,
 * dataURL). Only the app's own injected scripts know the secret; other calls are dropped. The
 * generated home page's cmd(command) takes none. Messages reach the listener on the main thread.
 */
public class PageBridge implements ScriptBridge {
    public interface Listener {
        void onPageMessage(int action, JSONObject message);

        void onBlobDownload(String url, String dataUrl);

        /** A command of the generated home page (window.via.cmd). */
        void onHomeCommand(int command);
    }

    /**
     * Sixteen lowercase hex digits from a SecureRandom long, new for every bridge; %016x pads, so
     * 255 prints as 00000000000000ff, and negative values print their two's-complement bits.
     */
    public final String secret = String.format(Locale.ROOT, "%016x", new SecureRandom().nextLong());
    public final Listener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public PageBridge(Listener listener) {
        this.listener = listener;
    }

    @JavascriptInterface
    public void postMessage(String secret, String json) {
        // A wrong secret, null JSON or text that is not a JSON object is dropped without an
        // answer.
        if (!this.secret.equals(secret) || json == null) return;
        try {
            JSONObject message = new JSONObject(json);
            // A missing action reads as 0.
            handler.post(() -> listener.onPageMessage(message.optInt("action"), message));
        } catch (JSONException ignored) {
        }
    }

    @JavascriptInterface
    public void cmd(int command) {
        handler.post(() -> listener.onHomeCommand(command));
    }

    @JavascriptInterface
    public void download(String secret, String url, String dataUrl) {
        // Only dataUrl is checked for null; url may arrive null.
        if (this.secret.equals(secret) && dataUrl != null) handler.post(() -> listener.onBlobDownload(url, dataUrl));
    }
}
