/*
 * Gathers response fields in one JSONObject through chained put calls and hands it to the page as
 * a string literal.
 */
package app.webview.bridge;

import org.json.JSONObject;

/**
 * A user script's request result handed back to the page: status, headers and the body (as text,
 * or as a data URL for binary response types).
 */
public class ResponseData {
    public final JSONObject json = new JSONObject();

    public ResponseData put(String key, Object value) {
        try {
            // A rejected value such as NaN is dropped, and the chain goes on.
            json.put(key, value);
        } catch (org.json.JSONException ignored) {
        }
        return this;
    }

    /** The JSON text as a quoted JavaScript string literal, for JSON.parse on the page. */
    public String toJson() {
        return JSONObject.quote(json.toString());
    }
}
