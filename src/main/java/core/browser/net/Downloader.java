/*
 * Downloads a whole response body into memory and decodes it as UTF-8, whatever charset the server
 * names.
 */
package core.browser.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Fetches small text files (user scripts and what they require) over HTTP. */
public final class Downloader {
    private Downloader() {
    }

    /** The body of url as UTF-8 text; throws on a network error or an HTTP error status. */
    public static String download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // At most 15 s to connect and 30 s between reads; either timeout surfaces as an
        // IOException.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        try {
            int code = connection.getResponseCode();
            // Any status of 400 or above, 404 and 500 alike, throws before the body is read.
            if (code >= 400) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            // Runs after success and after every exception, so the connection is always
            // disconnected.
            connection.disconnect();
        }
    }
}
