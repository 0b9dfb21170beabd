/*
 * Keeps a static list of Runnables and runs each one, on the caller's thread and in the order
 * added, whenever notifyChanged is called.
 */
package app.browser.common.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the open pages that a site's settings changed, so they apply them again.
 */
public final class SiteChangeNotifier {
    /**
     * Copy-on-write, so a listener may add or remove listeners while notifyChanged walks a
     * snapshot of the list.
     */
    private static final List<Runnable> listeners = new CopyOnWriteArrayList<>();

    public static void addListener(Runnable listener) {
        listeners.add(listener);
    }

    public static void removeListener(Runnable listener) {
        listeners.remove(listener);
    }

    public static void notifyChanged() {
        for (Runnable listener : listeners) listener.run();
    }
}
