/*
 * Feeds each intercepted resource into the PromptQueueRegistry and reports the resulting blocked
 * state through ResourceCallbacks. onPageStarted resets the view's queue, onFlagsChanged records
 * the current id, and shouldInterceptRequest enqueues entries. Queues are keyed by
 * view.getTabId(); view.getId() becomes the queue's tab id on reset and its current id on each
 * flag change. Entries are therefore visible only after both calls ran for the same view.
 */
package app.webview.permission;

import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import app.main.data.page.HtmlUtils;
import i.a.w.alertguard.PromptQueueRegistry;
import core.browser.web.client.BrowserClient;
import app.webview.ActionWebView;

public class ResourceInterceptClient extends BrowserClient {

    public final PromptQueueRegistry registry;
    public final ResourceCallbacks callbacks;

    public ResourceInterceptClient(
            PromptQueueRegistry registry,
            ResourceCallbacks callbacks
    ) {
        this.registry = registry;
        this.callbacks = callbacks;
    }

    @Override
    public void onFlagsChanged(ActionWebView view, int guardFlags) {

        if (view == null) {
            return;
        }

        // Only bit 1 of guardFlags triggers a report, but the current id is recorded on every
        // call.
        boolean shouldBlock = (guardFlags & 1) == 1;
        registry.setCurrentTab(view.getTabId(), view.getId());

        if (shouldBlock) {
            callbacks.onBlockingChanged(registry.isBlocked(view.getTabId()));
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(
            ActionWebView view,
            WebResourceRequest request,
            String url,
            String accept
    ) {
        WebResourceResponse response = callbacks.shouldInterceptResource(request, url, accept);

        // Local pages and the injected blocker stylesheet return the response without being queued
        // or reported.
        if (HtmlUtils.isLocalPage(view.getContext(), url)) {
            return response;
        }
        if (url.endsWith("via_inject_blocker.css")) {
            return response;
        }

        // hasResponse and seekZero fill the queue's shouldBlock and isVideo parameters. seekZero
        // is set by a Range header starting with "bytes=0-", which is read only on API 21+.
        boolean hasResponse = (response != null);
        boolean seekZero = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && request.getRequestHeaders() != null) {
            String range = request.getRequestHeaders().get("Range");
            if (range != null && range.startsWith("bytes=0-")) {
                seekZero = true;
            }
        }

        boolean isBlocked = registry.enqueue(view.getTabId(), view.getId(), url, hasResponse, seekZero);

        // The blocked state is reported only while the view is shown.
        if (view.isShown()) {
            callbacks.onBlockingChanged(isBlocked);
        }

        return response;
    }

    @Override
    public void onPageStarted(ActionWebView view, String url) {
        registry.reset(view.getTabId(), view.getId(), url);
    }

    public interface ResourceCallbacks {
        WebResourceResponse shouldInterceptResource(
                WebResourceRequest request,
                String url,
                String accept
        );

        void onBlockingChanged(boolean blocked);
    }
}
