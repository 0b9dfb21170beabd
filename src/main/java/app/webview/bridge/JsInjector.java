/*
 * Turns a response object into a JavaScript snippet that rebuilds an XHR-like response object and
 * passes it to a named function on unsafeWindow, then runs that snippet in a WebView. injectScript
 * builds the code, and evaluateScript posts it to the WebView's thread. On KitKat and later the
 * snippet runs through evaluateJavascript, and on older versions through loadUrl.
 */
package app.webview.bridge;

import android.os.Build;
import android.webkit.WebView;

import java.lang.ref.WeakReference;

public class JsInjector implements ScriptInjector {

    public final WebView webView;
    public JsInjector(WebView webView) {
        this.webView = webView;
    }

    @Override
    public void injectScript(String script, ResponseData response) {
        // Without a function name there is nothing to call, so no script is built or posted.
        if (script == null || script.isEmpty()) {
            return ;
        }
        StringBuilder builder = new StringBuilder();
        // A null response reaches the page function as undefined; otherwise the JSON text is
        // embedded literally and parsed in the page.
        String data = response == null ? "undefined" : "JSON.parse(" + response.toJson() + ")";
        // In the page, responseType decides obj.response: 'json' parses responseText and leaves
        // response unset if parsing fails; 'blob', 'arraybuffer' and 'stream' decode the base64
        // part of responseDataUrl into bytes, using the MIME type from its header; any other type,
        // or no type at all, copies responseText.
        builder.append("javascript: ").append("(function() { var obj = ").append(data).append(";")
          .append("if (obj && obj.responseType) {")
             .append("var type = obj.responseType;")
             .append("if (type == 'undefined') { obj.responseType = undefined; obj.response = obj.responseText; }")
             .append("else if (type == 'json') { try { obj.response = JSON.parse(obj.responseText); }catch(e){} }")
             .append("else if (type == 'blob' || type == 'arraybuffer' || type == 'stream') {")
             .append("if (obj.responseDataUrl) {")
                 .append("const [metadata, data] = obj.responseDataUrl.split(',');")
                 .append("const mime = metadata.match(/data:([^;]+)/)[1];")
                 .append("const decodedData = atob(data);")
                 .append("delete obj.responseDataUrl;")
                 .append("obj.responseText = decodedData;")
                 .append("const bytes = new Uint8Array(decodedData.length);")
                 .append("for (let i = 0; i < decodedData.length; i++) {")
                     .append("bytes[i] = decodedData.charCodeAt(i);")
                 .append("}")
                 .append("if ('blob' == type) { obj.response = new Blob([bytes], { type: mime }); }")
                 .append("else if ('stream' == type) { obj.response = new ReadableStream({start(controller) {controller.enqueue(bytes);}, pull(controller) {controller.close();}, cancel() {}}); }")
                 .append("else { obj.response = bytes.buffer; }")
             .append("}")
          .append("}")
          .append("else { obj.response = obj.responseText; }")
          .append("}")
          .append("unsafeWindow.").append(script).append("(obj); })()");
        evaluateScript(builder.toString());
    }

    public final void evaluateScript(final String script) {
        // Null or empty scripts are ignored, so nothing is posted to the view.
        if (script != null && !script.isEmpty()) {
            // 使用弱引用
            final WeakReference<WebView> weakReference = new WeakReference<>(webView);
            this.webView.post(new Runnable() {
                @Override
                public void run() {
                    // If the weak reference has been cleared by the time the posted task runs, the
                    // script is silently dropped.
                    final WebView target = weakReference.get();
                    if (target != null) {
                        // evaluateJavascript with a null callback discards the result, and loadUrl
                        // relies on the javascript: prefix to run the code.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            target.evaluateJavascript(script, null);
                        } else {
                            target.loadUrl(script);
                        }
                    }
                }
            });
        }
    }
}
