/*
 * Delivers messages carrying link data to a single listener on the main thread.
 */
package app.web;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class UrlMessageHandler extends Handler {

    public UrlMessageHandler.Callback listener;

    /**
     * Binding to the main looper runs handleMessage on the UI thread, whichever thread sends the
     * message.
     */
    public UrlMessageHandler() {
        super(Looper.getMainLooper());
    }

    public void setListener(UrlMessageHandler.Callback listener) {
        this.listener = listener;
    }

    /**
     * A message with an empty data bundle, or one that arrives while no listener is set, is
     * dropped. A key missing from the bundle reaches the listener as null.
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if(listener != null && !msg.getData().isEmpty()) {
            String url = msg.getData().getString("url");
            String imgLink = msg.getData().getString("src");
            String linkText = msg.getData().getString("title");
            listener.onMessage(url, imgLink, linkText);
        }
    }

    public static interface Callback {
        void onMessage(String url, String imgLink, String linkText);
    }
}
