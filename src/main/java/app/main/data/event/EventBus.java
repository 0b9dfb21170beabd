/*
 * Every posted object is handed to each subscriber in the order they subscribed, on the thread
 * that called post. The first getInstance call builds the bus and registers the Bookmark
 * subscriber, so that subscriber always runs before any added later.
 */
package app.main.data.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import app.ui.data.model.Bookmark;
import app.ui.data.store.BookmarkStore;

/**
 * Hands events to their subscribers. A posted home-page entry (Bookmark) is added to the
 * home-page entries unless one with its URL is there.
 */
public class EventBus {
    private static EventBus instance;
    private final List<Consumer<Object>> subscribers = new ArrayList<>();

    /**
     * Synchronized so that two first callers cannot each build a bus and register the Bookmark
     * subscriber twice.
     */
    public static synchronized EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
            instance.subscribe(event -> {
                if (event instanceof Bookmark && BookmarkStore.getInstance().findByUrl(((Bookmark) event).getUrl()) == null) {
                    BookmarkStore.getInstance().save((Bookmark) event);
                }
            });
        }
        return instance;
    }

    public synchronized void subscribe(Consumer<Object> subscriber) {
        subscribers.add(subscriber);
    }

    public void post(Object event) {
        List<Consumer<Object>> list;
        synchronized (this) {
            // Copying under the lock lets subscribers run without holding it, so a subscriber may
            // subscribe again during post without a ConcurrentModificationException; one added
            // mid-post sees only later events.
            list = new ArrayList<>(subscribers);
        }
        for (Consumer<Object> subscriber : list) {
            subscriber.accept(event);
        }
    }
}
