/*
 * A singleton map from key to Bundle, with a parallel map of expiry times in elapsedRealtime
 * milliseconds. Editor fills a fresh Bundle, and commit stores it with its expiry. get drops an
 * expired entry lazily when it is read, so entries never read again stay in memory until remove.
 * All access to the maps takes the lock on INSTANCE.
 */
package lib.kit.ui.cache;

import android.os.Bundle;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Screens' state kept in memory for a while after they close: a Bundle per key, dropped once its
 * expiry (in seconds) has passed.
 */
public class BundleCache {
    private static final BundleCache INSTANCE = new BundleCache();
    private final Map<String, Bundle> bundles = new HashMap<>();
    private final Map<String, Long> expiries = new HashMap<>();

    public static BundleCache getInstance() {
        return INSTANCE;
    }

    /** The bundle stored under the key, or null when there is none or it has expired. */
    public synchronized Bundle get(String key) {
        Long expiry = expiries.get(key);
        // Expired means strictly before now. An entry committed at 1,000,000 ms with 30 seconds
        // expires at 1,030,000; it is still returned at that instant and dropped at 1,030,001.
        if (expiry != null && expiry < SystemClock.elapsedRealtime()) {
            bundles.remove(key);
            expiries.remove(key);
        }
        // The stored Bundle itself is returned, so changes to it alter the cached state.
        return bundles.get(key);
    }

    public static Editor edit() {
        return new Editor();
    }

    /** Collects values, then stores them in one bundle on commit. */
    public static class Editor {
        private final Bundle bundle = new Bundle();
        private String key;
        private int expirySeconds;

        public Editor key(String key) {
            this.key = key;
            return this;
        }

        public Editor expire(int seconds) {
            this.expirySeconds = seconds;
            return this;
        }

        public Editor putString(String name, String value) {
            bundle.putString(name, value);
            return this;
        }

        public Editor putInt(String name, int value) {
            bundle.putInt(name, value);
            return this;
        }

        public void commit() {
            // Locks INSTANCE, the same monitor the synchronized instance methods use, because
            // commit runs in the static nested Editor.
            synchronized (INSTANCE) {
                INSTANCE.bundles.put(key, bundle);
                // 1000L makes the multiplication long, so large second counts do not overflow int.
                // The default of 0 seconds expires the entry as soon as the clock moves past the
                // commit time. A second commit under the same key replaces both the bundle and the
                // expiry.
                INSTANCE.expiries.put(key, SystemClock.elapsedRealtime() + expirySeconds * 1000L);
            }
        }
        public Editor setKey(String key) {
            return key(key);
        }

        public Editor setExpire(int seconds) {
            return expire(seconds);
        }

        public Editor ttl(int seconds) {
            return expire(seconds);
        }

        public Editor put(String name, String value) {
            return putString(name, value);
        }

        public Editor put(String name, int value) {
            return putInt(name, value);
        }

        public void save() {
            commit();
        }
}
    public static Editor builder() {
        return edit();
    }

    public Bundle getBundle(String key) {
        return get(key);
    }

    public synchronized void remove(String key) {
        bundles.remove(key);
        expiries.remove(key);
    }
}
