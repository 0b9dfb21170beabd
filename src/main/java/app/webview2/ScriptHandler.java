/*
 * Serves user scripts' HTTP requests through a JavaScript interface that attachView adds to each
 * WebView as its own Bridge. bind wraps a script so that its calls carry SECRET. Bridge.request
 * drops any call without SECRET, refuses non-http(s) URLs at once through onerror, and queues the
 * rest on a thread pool. There, send performs the request and returns the response to the script's
 * onload function, or an exception to onerror, through the view's JsInjector. It also reports to
 * the JsCallback when one is set.
 */
package app.webview2;

import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.webview.bridge.JsCallback;
import app.webview.bridge.JsInjector;
import app.webview.bridge.ResponseData;
import app.core.webview.config.WebViewSettings;

/**
 * The user-script side of the pages: owns the script store (getSettings) and serves user scripts'
 * cross-site requests (GM_xmlhttpRequest): a user script calls
 * via_gm.request(json) with url, method, headers, data, responseType and the names of its
 * onload/onerror functions on unsafeWindow; the response goes back through JsInjector. Only the
 * user scripts' via_gm (bind) knows the secret; other calls of window.via_gm are dropped.
 */
public class ScriptHandler implements WebViewHandler {
    /**
     * A random 64-bit value as 16 hex digits; a negative long prints in two's complement, so the
     * length is always 16. It is made once per process and shared by every view.
     */
    public static final String SECRET = String.format(Locale.ROOT, "%016x", new SecureRandom().nextLong());
    /**
     * A cached pool creates threads as needed, so slow requests do not queue behind each other.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private JsCallback callback;

    /** Only http(s) requests are served. */
    @Override
    public boolean shouldHandle(WebView webView, String url, int navigation) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    @Override
    public void setCallback(JsCallback bridge) {
        callback = bridge;
    }

    @Override
    public String getInterfaceName() {
        return "via_gm";
    }

    @Override
    public void attachView(WebView webView) {
        // One Bridge per view, so each response is injected into the view that asked for it.
        webView.addJavascriptInterface(new Bridge(webView), getInterfaceName());
    }

    @Override
    public WebViewSettings getSettings() {
        return WebViewSettings.getInstance();
    }

    /** A user script's code with its own via_gm, which passes the secret on to window.via_gm. */
    public static String bind(String code) {
        // The block scope lets this const shadow window.via_gm for the script's code only. The
        // arrow function captures window.via_gm when the block starts, so via_gm.request(json)
        // becomes window.via_gm.request(SECRET, json).
        return "{ const via_gm = (b => ({request: json => b.request('" + SECRET + "', json)}))(window.via_gm);\n" + code + "\n}";
    }

    /** The object a page's user scripts reach. */
    public class Bridge {
        private final JsInjector injector;
        private final WebView webView;

        Bridge(WebView webView) {
            this.webView = webView;
            // The injector is bound to this view, and both onload and onerror replies go through
            // it.
            this.injector = new JsInjector(webView);
        }

        /**
         * Called from page JavaScript on a WebView background thread, not the main thread.
         */
        @JavascriptInterface
        public void request(String secret, String json) {
            // A wrong or missing secret is dropped silently, with no onerror call.
            if (!SECRET.equals(secret)) return;
            try {
                JSONObject request = new JSONObject(json);
                // getString throws when "url" is missing, and the catch below drops that request
                // without any reply.
                String url = request.getString("url");
                if (!shouldHandle(webView, url, 0)) {
                    // Replies at once with status 0 and the statusText "refused", with no network
                    // access.
                    injector.injectScript(request.optString("onerror"), new ResponseData().put("status", 0).put("statusText", "refused"));
                    return;
                }
                // The network work leaves the JavaScript bridge thread at this point.
                executor.execute(() -> send(request, url));
            } catch (JSONException ignored) {
            }
        }

        private void send(JSONObject request, String url) {
            String onload = request.optString("onload");
            String onerror = request.optString("onerror");
            // With no responseType, "undefined" is used, which takes the text branch below.
            String type = request.optString("responseType", "undefined");
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // Locale.ROOT keeps "post" becoming "POST" on every device locale. An unknown
                // method throws ProtocolException, an IOException, which leads to onerror.
                connection.setRequestMethod(request.optString("method", "GET").toUpperCase(java.util.Locale.ROOT));
                JSONObject headers = request.optJSONObject("headers");
                if (headers != null) {
                    for (Iterator<String> it = headers.keys(); it.hasNext(); ) {
                        String name = it.next();
                        connection.setRequestProperty(name, headers.getString(name));
                    }
                }
                if (request.has("data")) {
                    connection.setDoOutput(true);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(request.getString("data").getBytes(StandardCharsets.UTF_8));
                    }
                }
                int status = connection.getResponseCode();
                byte[] body;
                // Statuses of 400 and above are read from the error stream. It may be null, which
                // gives an empty body.
                try (InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream()) {
                    body = in == null ? new byte[0] : readAll(in);
                }
                // readyState 4 is XMLHttpRequest's DONE. finalUrl is the connection's URL after
                // any redirect it followed.
                ResponseData response = new ResponseData().put("status", status).put("statusText", connection.getResponseMessage())
                        .put("finalUrl", connection.getURL().toString()).put("readyState", 4).put("responseType", type)
                        .put("responseHeaders", headerText(connection.getHeaderFields()));
                // Binary types travel as a base64 data URL, for example "data:image/png;base64,…".
                // NO_WRAP keeps it free of line breaks, and a missing content type becomes
                // application/octet-stream.
                if (type.equals("blob") || type.equals("arraybuffer") || type.equals("stream")) {
                    String mime = connection.getContentType() == null ? "application/octet-stream" : connection.getContentType();
                    response.put("responseDataUrl", "data:" + mime + ";base64," + Base64.encodeToString(body, Base64.NO_WRAP));
                } else {
                    // Text is always decoded as UTF-8, whatever charset the reply declares.
                    response.put("responseText", new String(body, StandardCharsets.UTF_8));
                }
                connection.disconnect();
                // Any HTTP status, including 404 or 500, reaches onload; only exceptions reach
                // onerror.
                injector.injectScript(onload, response);
                if (callback != null) callback.onComplete(onload, true, status);
            } catch (IOException | JSONException e) {
                // Status 0, with the exception's message as statusText, or "null" when it has
                // none.
                injector.injectScript(onerror, new ResponseData().put("status", 0).put("statusText", String.valueOf(e.getMessage())));
                if (callback != null) callback.onFailure(onerror, String.valueOf(e.getMessage()));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static String headerText(Map<String, List<String>> fields) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, List<String>> e : fields.entrySet()) {
            // HttpURLConnection lists the status line under a null key, and this check skips it.
            // Repeated headers are joined, for example two Set-Cookie values become "Set-Cookie:
            // a=1, b=2\r\n".
            if (e.getKey() != null) text.append(e.getKey()).append(": ").append(String.join(", ", e.getValue())).append("\r\n");
        }
        return text.toString();
    }
}
