/*
 * Maps queue ids to PromptQueue objects in a process-wide instance. An empty queue is created on
 * first access, so every method works for ids not seen before. reset starts a page: it empties the
 * queue, binds it to tabId, and suppresses it when SearchSettings contains the URL.
 */
package i.a.w.alertguard;

import app.browser.core.settings.SearchSettings;
import app.browser.model.resource.ResourceEntry;

import java.util.HashMap;
import java.util.List;

public class PromptQueueRegistry {
    public static PromptQueueRegistry instance;

    public final HashMap<Integer, PromptQueue> queues = new HashMap<>();

    public static PromptQueueRegistry getInstance() {
        if (instance == null) {
            instance = new PromptQueueRegistry();
        }
        return instance;
    }

    /**
     * Returns true when, after enqueuing, the queue cannot show: it holds unsuppressed blocking
     * entries while its current id matches its tab id.
     */
    public boolean enqueue(int queueId, int tabId, String url, boolean shouldBlock, boolean isVideo) {
        PromptQueue queue = getQueue(queueId);
        queue.enqueue(tabId, url, shouldBlock, isVideo);
        return !queue.canShow();
    }

    public void clear(int queueId) {
        getQueue(queueId).clear();
    }

    public List<ResourceEntry> getMessages(int queueId) {
        return getQueue(queueId).getMessages();
    }

    public final PromptQueue getQueue(int tabId) {
        PromptQueue queue = queues.get(tabId);
        if (queue == null) {
            queue = new PromptQueue();
            queues.put(tabId, queue);
        }
        return queue;
    }

    public boolean hasPending(int queueId) {
        return !getQueue(queueId).isDrained();
    }

    public boolean isBlocked(int queueId) {
        return !getQueue(queueId).canShow();
    }

    public void setCurrentTab(int queueId, int tabId) {
        getQueue(queueId).setCurrentTabId(tabId);
    }

    /**
     * clear resets hasBlocking but not suppressed, so suppressed is replaced for the new URL
     * straight afterwards.
     */
    public void reset(int queueId, int tabId, String url) {
        PromptQueue queue = getQueue(queueId);
        queue.clear();
        queue.setTabId(tabId);
        queue.setSuppressed(SearchSettings.getInstance().contains(url));
    }
}
