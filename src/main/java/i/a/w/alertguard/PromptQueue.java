/*
 * Collects resource entries for one page load and tells whether a blocking entry should hold back
 * display. Entries are accepted only when the tabId argument equals tabId, and they are readable
 * only while currentTabId also equals tabId. Once suppressed, blocking entries are dropped and no
 * longer set hasBlocking.
 */
package i.a.w.alertguard;

import app.browser.model.resource.ResourceEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PromptQueue {
    public int tabId = -1;
    public int currentTabId = -1;

    public final List<ResourceEntry> messages = Collections.synchronizedList(new ArrayList<ResourceEntry>());
    public boolean hasBlocking = false;
    public boolean suppressed = false;

    public void enqueue(int tabId, String url, boolean shouldBlock, boolean isVideo) {
        if (tabId != this.tabId) {
            return;
        }

        ResourceEntry message = new ResourceEntry(url, shouldBlock, isVideo);

        if (message.isBlocking() && suppressed) {
            return;
        }

        if (!suppressed && !hasBlocking && message.isBlocking()) {
            hasBlocking = true;
        }

        messages.add(message);
    }

    /**
     * Leaves suppressed and both ids as they were; PromptQueueRegistry.reset sets them afterwards.
     */
    public void clear() {
        messages.clear();
        hasBlocking = false;
    }

    public List<ResourceEntry> getMessages() {
        if (currentTabId != tabId) {
            return new ArrayList<>();
        }
        return messages;
    }

    public boolean isDrained() {
        return currentTabId != tabId || messages.isEmpty();
    }

    /**
     * True when the queue is drained, suppressed, or holds no blocking entry.
     */
    public boolean canShow() {
        if (isDrained()) {
            return true;
        }
        return suppressed || !hasBlocking;
    }

    public void setCurrentTabId(int tabId) {
        this.currentTabId = tabId;
    }

    public void setSuppressed(boolean suppressed) {
        this.suppressed = suppressed;
    }

    public void setTabId(int tabId) {
        this.tabId = tabId;
    }
}
