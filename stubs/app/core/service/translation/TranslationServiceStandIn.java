package app.core.service.translation;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for the web translation service behind Translator (a translation engine is not rebuilt
 * here). It answers Translator's request, GET /translate?sl=&tl=&q=, on 127.0.0.1: it detects the
 * source language from the text's script when sl is "auto" and hands the text back marked with the
 * target language, "[tl] text", without translating it. Point the app's translator address
 * (AppSettings.setTranslatorUrl) at start(port) + "/translate".
 */
public class TranslationServiceStandIn {

    /** Starts the service on 127.0.0.1 (port 0 picks a free one) and gives its base address. */
    public static String start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/translate", exchange -> {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            String text = query.getOrDefault("q", "");
            String source = query.getOrDefault("sl", "auto");
            byte[] body;
            try {
                body = new JSONObject()
                        .put("text", "[" + query.getOrDefault("tl", "en") + "] " + text)
                        .put("src", "auto".equals(source) ? detect(text) : source)
                        .toString().getBytes(StandardCharsets.UTF_8);
            } catch (org.json.JSONException e) {
                throw new IOException(e);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The language a text's letters are written in, by script. */
    static String detect(String text) {
        for (int i = 0; i < text.length(); i++) {
            Character.UnicodeScript script = Character.UnicodeScript.of(text.codePointAt(i));
            switch (script) {
                case HAN: return "zh";
                case HIRAGANA: case KATAKANA: return "ja";
                case HANGUL: return "ko";
                case CYRILLIC: return "ru";
                case ARABIC: return "ar";
                default:
            }
        }
        return "en";
    }

    public static void main(String[] args) throws Exception {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0) + "/translate");
    }
}
