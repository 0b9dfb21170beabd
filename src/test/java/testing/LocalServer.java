/*
 * Serves fixed bodies over HTTP on a loopback port and lets tests wait for asynchronous results
 * while the Android main looper keeps running. Tests put bodies in pages by path, build addresses
 * with url and close the server when done, which try-with-resources can do through AutoCloseable.
 */
package testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/** A web server on 127.0.0.1 for the tests: serves the bodies put in {@link #pages} (bytes as Latin-1 text), else 404. */
public class LocalServer implements AutoCloseable {
    /**
     * The map is keyed by request path without the query. It is a concurrent map because handlers
     * read it on the server's thread while tests fill it from their own.
     */
    public final Map<String, String> pages = new ConcurrentHashMap<>();
    private final HttpServer server;

    public LocalServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = pages.get(exchange.getRequestURI().getPath());
            // Latin-1 maps each char from 0 to 255 to a single byte, so a test can serve binary
            // content as a string. For a missing path the length -1 means no body follows.
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.ISO_8859_1);
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of 20 ms give the 10 s limit. A timeout throws nothing, so callers assert the
        // condition themselves.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A final idle runs any work posted after the condition turned true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
