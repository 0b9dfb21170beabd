/*
 * Fetches a URL with a GET or a form POST on a background runner and hands the reply's body, as
 * trimmed UTF-8 text, to the callback on the main looper. Any reply other than 200, and any I/O
 * error, gives an empty string. The post flag is read when the background task starts and the
 * callback only when the result is delivered.
 */
package app.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.main.common.util.AsyncRunner;

/**
 * Loads a URL off the main thread and hands the reply's text to the callback on the main thread;
 * a failed request hands on "". A post sends the URL's query as its form body.
 */
public class WebRequest {
    private final Context context;
    private boolean post;
    private Callback callback;

    public interface Callback {
        void onResult(String result);
    }

    public WebRequest(Context context) {
        this.context = context;
    }

    public void setPost(boolean post) {
        this.post = post;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void load(String url) {
        AsyncRunner.run(() -> {
            String result = fetch(url, post);
            // The result is delivered on the main thread. If no callback is set by then, the
            // result is dropped.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (callback != null) {
                    callback.onResult(result);
                }
            });
        });
    }

    static String fetch(String url, boolean post) {
        HttpURLConnection connection = null;
        try {
            String[] parts = url.split("\\?", 2);
            connection = (HttpURLConnection) new URL(post ? parts[0] : url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (post) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    // A URL without a query posts an empty body.
                    out.write(parts.length > 1 ? parts[1].getBytes(StandardCharsets.UTF_8) : new byte[0]);
                }
            }
            // Only 200 counts: 201, 204 or any error code all give "".
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            return read(connection.getInputStream());
        } catch (IOException e) {
            return "";
        } finally {
            // Runs on every path, including the early returns.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, so the loop stops there.
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // The stream is closed by try-with-resources. trim drops leading and trailing
            // whitespace, such as a final newline.
            return out.toString(StandardCharsets.UTF_8.name()).trim();
        }
    }
}
