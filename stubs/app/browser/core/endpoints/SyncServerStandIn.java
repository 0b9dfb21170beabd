package app.browser.core.endpoints;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for the account and sync server behind ServiceEndpoints (the real one can't be had):
 * a small HTTP server on this machine that keeps accounts (name and the app's encoded password)
 * and each account's uploaded sync data, and answers the calls that SyncFragment makes:
 * a POST to {@code /api/user} with the form fields name and psw signs in (0) or up (2), or
 * refuses a wrong password (1); one to {@code /api/sync} gives back the uploaded data as JSON; one
 * to {@code /api/update} stores the other fields, or with {@code op=delete} deletes the account.
 * For the own-server sync it keeps files under {@code /dav/<user>/} (PUT writes, GET reads, HTTP
 * basic sign-in; the first request of a user sets the password). It also serves the terms and
 * privacy pages. Point the app at it with the "sync_server" setting
 * (AppSettings.setSyncServer); run it alone with {@code main} (prints its address).
 */
public class SyncServerStandIn {
    private final HttpServer server;
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, Map<String, String>> data = new HashMap<>();
    private final Map<String, String> davPasswords = new HashMap<>();
    private final Map<String, String> files = new HashMap<>();

    public SyncServerStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/user", ex -> reply(ex, 200, login(form(ex))));
        server.createContext("/api/sync", ex -> reply(ex, 200, download(form(ex))));
        server.createContext("/api/update", this::update);
        server.createContext("/dav/", this::file);
        server.createContext("/docs/", ex -> reply(ex, 200, "<html><body><h1>" + ex.getRequestURI().getPath() + "</h1></body></html>"));
        server.start();
    }

    /** The base address to put into the "sync_server" setting. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized String login(Map<String, String> q) {
        String name = q.get("name");
        String psw = q.get("psw");
        if (name == null || name.isEmpty() || psw == null || psw.isEmpty()) {
            return "3";
        }
        if (!passwords.containsKey(name)) {
            passwords.put(name, psw);
            return "2";
        }
        return passwords.get(name).equals(psw) ? "0" : "1";
    }

    private synchronized String download(Map<String, String> q) {
        if (!matches(q)) {
            return "";
        }
        Map<String, String> stored = data.get(q.get("name"));
        return stored == null ? "" : new JSONObject(stored).toString();
    }

    private void update(HttpExchange ex) throws IOException {
        Map<String, String> form = form(ex);
        synchronized (this) {
            if (!matches(form)) {
                reply(ex, 403, "1");
                return;
            }
            String name = form.remove("name");
            form.remove("psw");
            if ("delete".equals(form.get("op"))) {
                passwords.remove(name);
                data.remove(name);
            } else {
                data.computeIfAbsent(name, k -> new HashMap<>()).putAll(form);
            }
        }
        reply(ex, 200, "0");
    }

    private void file(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String user = path.split("/")[2];
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String pair = auth == null || !auth.startsWith("Basic ") ? ""
                : new String(java.util.Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8);
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        synchronized (this) {
            if (!pair.startsWith(user + ":") || !pair.equals(davPasswords.computeIfAbsent(user, k -> pair))) {
                reply(ex, 401, "");
                return;
            }
            if ("PUT".equals(ex.getRequestMethod())) {
                files.put(path, new String(body, StandardCharsets.UTF_8));
                reply(ex, 201, "");
                return;
            }
        }
        String text = files.get(path);
        reply(ex, text == null ? 404 : 200, text == null ? "" : text);
    }

    private boolean matches(Map<String, String> q) {
        String psw = passwords.get(q.get("name"));
        return psw != null && psw.equals(q.get("psw"));
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> parse(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static void reply(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        SyncServerStandIn server = new SyncServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Sync server stand-in at " + server.getUrl());
    }
}
