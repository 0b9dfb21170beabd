/*
 * Maps each key to an integer mode and remembers the order keys were first added, so getKeys lists
 * them in that order.
 */
package app.core.settings.proxy.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keys (hosts) each with a mode (1, 2 or 3).
 */
public class ItemFilter {
    private final Map<String, Integer> modes = new LinkedHashMap<>();

    public void addAll(List<String> keys, int mode) {
        // Overwrites the modes of keys already present.
        for (String key : keys) modes.put(key, mode);
    }

    /** False when the key had this mode already. */
    public boolean setMode(String key, int mode) {
        Integer old = modes.put(key, mode);
        // Reports a change: a first setMode(k, 2) gives true, repeating it gives false, then
        // setMode(k, 3) gives true. Putting an existing key again never moves it in the order.
        return old == null || old != mode;
    }

    public int getMode(String key, int defaultMode) {
        Integer mode = modes.get(key);
        return mode == null ? defaultMode : mode;
    }

    public boolean remove(String key) {
        return modes.remove(key) != null;
    }

    public List<String> getKeys(int mode) {
        List<String> keys = new ArrayList<>();
        for (Map.Entry<String, Integer> e : modes.entrySet()) {
            if (e.getValue() == mode) keys.add(e.getKey());
        }
        return keys;
    }
}
