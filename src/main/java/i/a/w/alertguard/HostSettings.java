/*
 * Keeps one integer per host key in a lazily created, process-wide instance. Every accessor first
 * reduces its URL to that key with extractHost, and an empty key is never stored or looked up.
 */
package i.a.w.alertguard;

import java.util.HashMap;

public class HostSettings {
    public static HostSettings instance;

    public final HashMap<String, Integer> hostValues = new HashMap<>();

    public static HostSettings getInstance() {
        if (instance == null) {
            instance = new HostSettings();
        }
        return instance;
    }

    public boolean hasHost(String url) {
        String host = extractHost(url);
        return host != null && !host.isEmpty() && hostValues.containsKey(host);
    }

    public final String extractHost(String url) {
        if (url == null || url.length() < 3) {
            return "";
        }

        int schemeEnd = url.indexOf("://");
        if (schemeEnd <= 0) {
            return "";
        }

        int hostEnd;
        if (schemeEnd > 12 && "view-source:".equalsIgnoreCase(
                url.substring(0, 12))) {
            return "S";
        } else if (schemeEnd == 4 && "file".equalsIgnoreCase(
                url.substring(0, schemeEnd))) {
            hostEnd = url.lastIndexOf('?');
            if (hostEnd < 0) {
                hostEnd = url.length();
            }
        } else {
            // Other hosts end at the first '/' after "://", else at the first '?', else at the end
            // of the URL. The result is cut to at most 125 characters.
            hostEnd = url.indexOf('/', schemeEnd + 3);
            if (hostEnd < 0) {
                hostEnd = url.indexOf('?', schemeEnd + 3);
            }
            // limits the length of the host part
            hostEnd = Math.min(hostEnd < 0 ? url.length() : hostEnd, schemeEnd + 128);
        }

        return url.substring(schemeEnd + 3, hostEnd);
    }

    public int getValue(String url, int defaultValue) {
        String host = extractHost(url);
        if (host == null || host.isEmpty() || hostValues.isEmpty()) {
            return defaultValue;
        }
        Integer value = hostValues.get(host);
        return value != null ? value : defaultValue;
    }

    public void removeHost(String url) {
        String host = extractHost(url);
        if (host == null || host.isEmpty() || hostValues.isEmpty()) {
            return;
        }
        hostValues.remove(host);
    }

    public void setValue(String url, int value) {
        String host = extractHost(url);
        if (host == null || host.isEmpty()) {
            return;
        }
        hostValues.put(host, value);
    }
}
