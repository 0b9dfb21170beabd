/*
 * execute encodes the fields into a form body on the calling thread, sends it through AsyncRunner,
 * and posts the success action to the main looper only on HTTP 200. Failures of any kind are
 * silent: no action runs and nothing is reported.
 */
package app.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import app.main.common.util.AsyncRunner;

/**
 * Posts form fields off the main thread (fields without a value are left out); when the server
 * accepts them, the success action runs on the main thread.
 */
public class PostRequest {
    private final Context context;
    private Runnable onSuccess;

    public PostRequest(Context context) {
        this.context = context;
    }

    public void setOnSuccess(Runnable onSuccess) {
        this.onSuccess = onSuccess;
    }

    public void execute(String url, Map<String, String> params) {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getValue() != null) {
                // Keys and values are URL-encoded as UTF-8 and joined with &, in the map's
                // iteration order; example: q="a b", x=null, n="1" gives "q=a+b&n=1".
                body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8))
                        .append('=').append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
            }
        }
        AsyncRunner.run(() -> {
            // onSuccess is read when the request ends, so an action set after execute but before
            // the reply still runs.
            if (post(url, body.toString()) && onSuccess != null) {
                new Handler(Looper.getMainLooper()).post(onSuccess);
            }
        });
    }

    private static boolean post(String url, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Any other code, including other 2xx codes, counts as failure, as does a timeout
            // after 15 s.
            return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (IOException e) {
            return false;
        } finally {
            if (connection != null) {
                // The connection is released whether the post succeeded, failed or threw.
                connection.disconnect();
            }
        }
    }
}
