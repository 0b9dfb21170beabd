/*
 * Callback contract for reporting completion, success with metadata and an event, or failure.
 */
package app.webview.bridge;

public interface JsCallback {
    void onComplete(String callback, boolean status, int dataType);

    void onSuccess(String metadata, String newEvent);

    void onFailure(String callback, String message);
}
