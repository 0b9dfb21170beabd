package lib.kit.ui.cache;

import android.os.Bundle;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Short-lived screen state in memory: bundles by key that expire a number of seconds after they
 * were written.
 */
public class BundleCache {
    private static final BundleCache instance = new BundleCache();
    private final Map<String, Bundle> bundles = new HashMap<>();
    private final Map<String, Long> expiry = new HashMap<>();

    public static BundleCache getInstance() {
        return instance;
    }

    public static Editor edit() {
        return new Editor();
    }

    public static Editor builder() {
        return edit();
    }

    /** The bundle under the key, or null when there is none or it has expired. */
    public synchronized Bundle getBundle(String key) {
        Long until = expiry.get(key);
        if (until == null || SystemClock.elapsedRealtime() > until) {
            remove(key);
            return null;
        }
        return bundles.get(key);
    }

    public Bundle get(String key) {
        return getBundle(key);
    }

    public synchronized void remove(String key) {
        bundles.remove(key);
        expiry.remove(key);
    }

    synchronized void put(String key, Bundle bundle, int seconds) {
        bundles.put(key, bundle);
        expiry.put(key, SystemClock.elapsedRealtime() + seconds * 1000L);
    }

    /** Builds a bundle and stores it under its key on commit. */
    public static class Editor {
        private final Bundle bundle = new Bundle();
        private String key;
        private int expire = 60;

        public Editor setKey(String key) {
            this.key = key;
            return this;
        }

        public Editor setExpire(int seconds) {
            this.expire = seconds;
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
            instance.put(key, bundle, expire);
        }

        public Editor key(String key) {
            return setKey(key);
        }

        public Editor ttl(int seconds) {
            return setExpire(seconds);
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
}
