/*
 * Holds one shared instance that remembers the last registered layered background drawable through
 * a weak reference, so registering never keeps the drawable alive.
 */
package app;

import java.lang.ref.WeakReference;

import app.web.LayeredBackgroundDrawable;

/**
 * Keeps the window background drawable that is in use now.
 */
public class BackgroundManager {
    private static final BackgroundManager instance = new BackgroundManager();
    /**
     * Starts as an empty reference, and each register call replaces it.
     */
    private WeakReference<LayeredBackgroundDrawable> current = new WeakReference<>(null);

    public static BackgroundManager getInstance() {
        return instance;
    }

    public void register(LayeredBackgroundDrawable drawable) {
        current = new WeakReference<>(drawable);
    }
}
