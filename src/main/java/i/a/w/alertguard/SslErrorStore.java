/*
 * Tracks certificate problems per host in a process-wide instance. errorFlags holds one integer
 * per host. pendingHandlers groups SslErrorHandler objects under a key of host plus error bits, so
 * handlers for the same problem are collected together and taken out at once.
 */
package i.a.w.alertguard;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SslErrorStore {
    public static SslErrorStore instance;

    public final HashMap<String, Integer> errorFlags = new HashMap<>();
    public final HashMap<String, List<SslErrorHandler>> pendingHandlers = new HashMap<>();

    public static SslErrorStore getInstance() {
        if (instance == null) {
            instance = new SslErrorStore();
        }
        return instance;
    }

    /**
     * Example: host "a.com" with untrusted and mismatched-name errors gives bits 1|8 = 9, so the
     * key is "a.com:9".
     */
    public final String buildKey(String host, int flags) {
        return host + ":" + flags;
    }

    /**
     * Six SslError checks map to bits 1 through 32. A null error gives 0, so its key ends in ":0".
     */
    public final int errorBits(SslError sslError) {
        if (sslError == null) {
            return 0;
        }
        int bits = 0;
        if (sslError.hasError(SslError.SSL_UNTRUSTED)) {
            bits |= 1;
        }
        if (sslError.hasError(SslError.SSL_DATE_INVALID)) {
            bits |= 2;
        }
        if (sslError.hasError(SslError.SSL_EXPIRED)) {
            bits |= 4;
        }
        if (sslError.hasError(SslError.SSL_IDMISMATCH)) {
            bits |= 8;
        }
        if (sslError.hasError(SslError.SSL_NOTYETVALID)) {
            bits |= 16;
        }
        if (sslError.hasError(SslError.SSL_INVALID)) {
            bits |= 32;
        }
        return bits;
    }

    public int getFlags(String host) {
        if (host == null || host.isEmpty()) {
            return 0;
        }
        Integer value = errorFlags.get(host);
        return value != null ? value : 0;
    }

    public void putFlags(String host, int flags) {
        if (host == null || host.isEmpty()) {
            return;
        }
        errorFlags.put(host, flags);
    }

    /**
     * Removes and returns the whole list for this key, or null when none was stored.
     */
    public List<SslErrorHandler> takeHandlers(String host, SslError sslError) {
        String key = buildKey(host, errorBits(sslError));
        return pendingHandlers.remove(key);
    }

    /**
     * Returns true when handlers were already waiting under this key, and false when this handler
     * starts a new list.
     */
    public boolean addHandler(String host, SslError sslError, SslErrorHandler handler) {
        String key = buildKey(host, errorBits(sslError));
        List<SslErrorHandler> handlers = pendingHandlers.get(key);
        if (handlers != null) {
            handlers.add(handler);
            return true;
        } else {
            handlers = new ArrayList<>();
            handlers.add(handler);
            pendingHandlers.put(key, handlers);
            return false;
        }
    }
}
