/*
 * Extends the platform WebView with per-tab browsing state: extra request headers chosen by bit
 * flags, a one-shot Referer and an Accept-Language list that loadUrl attaches; a counter that can
 * cap forward navigation; custom entries in the text-selection action menu; and a fast-scroll
 * delegate that receives touch, drawing and visibility events. When the menu is built,
 * populateActionMenu hides, rewires or adds items. Clicking one runs fetchSelection, which reads
 * the selected text through JavaScript, passes it to the listener and closes the action mode.
 * stopLoading records lastUrl, which getUrl and reload fall back to when the engine reports no
 * URL.
 */
package app.webview;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import app.action.ActionItem;
import app.action.ActionItemListener;
import app.fastscroll.FastScrollDelegate;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ActionWebView extends WebView implements FastScrollDelegate.FastScrollable {
    public ActionMode actionMode;
    public ActionItemListener actionItemListener;
    public FastScrollDelegate fastScrollDelegate;
    public int flags = 0;
    /**
     * Forward moves still allowed; Integer.MAX_VALUE means no cap, 0 disables going forward.
     */
    public int forwardSteps = Integer.MAX_VALUE;
    public String referer = null;
    /**
     * True until the Referer has been attached to one loadUrl request, so it is sent once per
     * setReferer.
     */
    public boolean refererPending = false;
    public int accentColor = 0;
    public int tabId = 0;
    /**
     * Set on a horizontal clamp and reset on each touch-down; callers read it through
     * isOverScrolled.
     */
    public boolean overScrolled = false;
    public String acceptLanguage = null;
    /**
     * URL captured by stopLoading, used when the engine's own getUrl returns null.
     */
    public String lastUrl;
    public List<ActionItem> actionItems = null;

    public ActionWebView(Context context) {
        super(context);
        // The scrollbar width is 4 dp converted to pixels for this display.
        fastScrollDelegate = new FastScrollDelegate.FastScrollDelegateBuilder(this)
                .width(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics()))
                .build();
    }

    @Override
    public int getVerticalScrollRange() {
        return super.computeVerticalScrollRange();
    }

    @Override
    public int getVerticalScrollExtent() {
        return super.computeVerticalScrollExtent();
    }

    @Override
    public int getVerticalScrollOffset() {
        return super.computeVerticalScrollOffset();
    }

    @Override
    public void handleTouchEvent(final MotionEvent e) {
        // Goes straight to WebView's handler, bypassing the delegate check in onTouchEvent below,
        // so the delegate can forward events without them coming back to it.
        super.onTouchEvent(e);
    }

    @Override
    public boolean awakenScrollBars() {
        return fastScrollDelegate.awakenScrollBars();
    }
    @Override
    public boolean canGoForward() {
        // Both the counter and the real history must allow it; after resetForwardSteps this stays
        // false until goBack raises the counter.
        return forwardSteps > 0 && super.canGoForward();
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        fastScrollDelegate.draw(canvas);
    }

    public int getAccentColor() {
        return accentColor;
    }

    public FastScrollDelegate getDelegate() {
        return getFastScrollDelegate();
    }

    @Override
    public FastScrollDelegate getFastScrollDelegate() {
        return fastScrollDelegate;
    }

    @Override
    public View getFastScrollableView() {
        return this;
    }

    public int getFlags() {
        return flags;
    }

    public String getReferer() {
        return referer;
    }

    public int getTabId() {
        return tabId;
    }

    @Override
    public String getUrl() {
        final String url = super.getUrl();
        // Falls back to the URL saved by stopLoading, so a stopped page still reports an address.
        return url != null ? url : lastUrl;
    }

    @Override
    public void goBack() {
        // Only counts while capped, so the unlimited value never overflows. Example: reset to 0,
        // go back twice (2), then goForward is allowed twice.
        if (forwardSteps < Integer.MAX_VALUE && canGoBack())
            ++forwardSteps;
        super.goBack();
    }

    @Override
    public void goForward() {
        // Checked before moving so the counter drops only for a step that can happen.
        if (canGoForward())
            --forwardSteps;
        super.goForward();
    }

    public void addFlags(final int flags) {
        this.flags |= flags;
    }

    public void removeFlags(final int flags) {
        this.flags &= ~flags;
    }

    public final void fetchSelection(final ActionItem item) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
                actionItemListener != null && item != null) {
            // evaluateJavascript hands back the result as a JSON string literal, so a selection
            // abc arrives as "abc" with quotes.
            evaluateJavascript("javascript:(function(){return window.getSelection?window.getSelection().toString():window.document.getSelection?window.document.getSelection().toString():window.document.selection?window.document.selection.createRange().text:\"\"})();", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    String selection = "";
                    // Length above 2 means a non-empty literal; the surrounding quotes are
                    // stripped and only escaped quotes and backslashes are unescaped. An empty or
                    // missing result gives "".
                    if (value != null && value.length() > 2 && value.charAt(0) == '"')
                        selection = value.substring(1, value.length() - 1).replace("\\\"", "\"").replace("\\\\", "\\");
                    actionItemListener.onActionItemClick(item, selection);
                    finishActionMode();
                }
            });
            // finish the action mode shortly afterwards if it is still referenced
            final WeakReference<ActionMode> actionModeRef = new WeakReference<>(actionMode);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (actionModeRef.get() == null) return;
                    finishActionMode();
                }
            }, 100);
        }
    }

    public void closeActionMode() {
        finishActionMode();
    }

    public boolean isOverScrolled() {
        return overScrolled;
    }

    @Override
    public void loadUrl(final String url) {
        // The headers map is used when any flag, Referer or language is set; otherwise the plain
        // overload loads the URL.
        if (flags != 0 || referer != null || acceptLanguage != null) {
            HashMap<String, String> headers = new HashMap<>();
            if ((flags & 1) == 1)
                headers.put("DNT", "1");
            if ((flags & 2) == 2)
                headers.put("Save-Data", "on");
            if ((flags & 4) == 4)
                headers.put("Sec-GPC", "1");
            // The pending mark is cleared even when the URL contains the excluded host suffix, so
            // that URL consumes the one-shot Referer without sending it.
            if (refererPending && referer != null) {
                if (!url.contains(".aliyundrive.net/"))
                    headers.put("Referer", referer);
                refererPending = false;
            }
            if ((flags & 8) == 8) {
                // Flag 8 sends these two headers with empty values.
                headers.put("X-Requested-With", "");
                headers.put("X-Wap-Profile", "");
            }
            if (acceptLanguage != null)
                headers.put("Accept-Language", acceptLanguage);
            super.loadUrl(url, headers);
        } else
            super.loadUrl(url);
    }

    public final void finishActionMode() {
        // Cleared after finish so repeated calls from the click callback and the delayed task do
        // nothing.
        final ActionMode p = actionMode;
        if (p == null) return;
        p.finish();
        actionMode = null;
    }

    public void resetForwardSteps() {
        forwardSteps = 0;
    }

    public final ActionMode populateActionMenu(final ActionMode mode) {
        // The mode is stored on every API level, even when no items are changed, so
        // finishActionMode can close it later.
        actionMode = mode;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Custom items need evaluateJavascript to read the selection, so without JavaScript or
            // items the system menu is left as is.
            if (mode == null || actionItems == null || actionItems.isEmpty() || !getSettings().getJavaScriptEnabled())
                return mode;
            final Menu m = mode.getMenu();
            if (m == null) return mode;
            boolean copyFound = false;
            int orderSelectAll = 0;
            // Matches by title against the platform's Select All and Copy strings and against each
            // item's title.
            for (int i = m.size() - 1; i >= 0; --i) {
                final MenuItem item = m.getItem(i);
                final String title = item.getTitle() == null ? null : item.getTitle().toString();
                if (title == null) continue;
                if (title.equalsIgnoreCase(getContext().getString(android.R.string.selectAll))) {
                    orderSelectAll = item.getOrder();
                } else if (title.equalsIgnoreCase(getContext().getString(android.R.string.copy))) {
                    copyFound = true;
                }
                for (final ActionItem action : actionItems) {
                    // Type 1 hides a matching system item; type 2 keeps it but routes its click to
                    // fetchSelection; type 0 entries are handled below.
                    if (action.getType() != 0 && title.equalsIgnoreCase(action.getTitle())) {
                        if (action.getType() == 1) {
                            item.setVisible(false);
                        } else if (action.getType() == 2) {
                            item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    fetchSelection(action);
                                    return true;
                                }
                            });
                        }
                    }
                }
            }
            // New type 0 items are added only when a Copy item exists, and they take the order of
            // Select All (0 if none was found).
            if (copyFound) {
                for (final ActionItem action : actionItems) {
                    if (action.getType() == 0) {
                        MenuItem newItem = m.add(Menu.NONE, action.getId(), orderSelectAll, action.getTitle());
                        newItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                fetchSelection(action);
                                return true;
                            }
                        });

                    }
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From API 23 this makes the floating menu lay itself out again for the changed
                // items.
                mode.invalidateContentRect();
            }
        }
        return mode;
    }

    public void unlimitForwardSteps() {
        forwardSteps = Integer.MAX_VALUE;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        fastScrollDelegate.onAttachedToWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (fastScrollDelegate.onInterceptTouchEvent(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // Only horizontal clamping while attached to a parent counts.
        if (clampedX && getParent() != null)
            overScrolled = true;
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent e) {
        // The delegate gets first claim; if it consumes the touch the page never sees it.
        if (fastScrollDelegate.onTouchEvent(e)) {
            return true;
        }
        if (getParent() != null && e.getAction() == MotionEvent.ACTION_DOWN) {
            // A touch-down resets the mark to true only when there is no URL at all.
            overScrolled = getUrl() == null;
        }
        return super.onTouchEvent(e);
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (fastScrollDelegate != null) {
            fastScrollDelegate.onVisibilityChanged(changedView, visibility);
        }
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        fastScrollDelegate.onWindowVisibilityChanged(visibility);
    }

    @Override
    public void reload() {
        // When the engine has no URL but stopLoading saved one, the page is loaded again through
        // loadUrl so the extra headers are reapplied.
        if (lastUrl != null && super.getUrl() == null)
            loadUrl(lastUrl);
        else
            super.reload();
    }

    @Override
    public WebBackForwardList restoreState(final Bundle inState) {
        // The accent color falls back to the current value when the bundle lacks it.
        setAccentColor(inState.getInt("COLOR", getAccentColor()));
        return super.restoreState(inState);
    }

    @Override
    public WebBackForwardList saveState(final Bundle outState) {
        WebBackForwardList result = super.saveState(outState);
        // The color is written only when the engine saved state.
        if (result != null)
            outState.putInt("COLOR", getAccentColor());
        return result;
    }

    public void setAccentColor(final int color) {
        accentColor = color;
    }

    public void setAcceptLanguageLocales(final String list) {
        if (TextUtils.isEmpty(list)) {
            acceptLanguage = null;
            return;
        }
        // append en-US at the end if it is missing
        final String fixedList = list.contains("en-US") ? list : (list + ",en-US");
        final String[] locales = fixedList.split(",");
        final StringBuilder res = new StringBuilder();
        float q = 1f;
        final Set<String> dedup = new HashSet<>();
        for (int i = 0; i < locales.length; ++i) {
            final String now = locales[i];
            // Empty entries and repeats are skipped, and a bare language already added after a
            // regional tag is not repeated.
            if (now == null || now.isEmpty() || dedup.contains(now)) continue;
            dedup.add(now);
            // Each entry lowers q by 0.1, with a floor of 0.1, so long lists end with many entries
            // at 0.1.
            q = Math.max(0.1f, q - 0.1f);
            res.append(',');
            res.append(now);
            final int dash = now.indexOf('-');
            final String langOnly = dash > 0 ? now.substring(0, dash) : now;
            if (!now.equals(langOnly) && !dedup.contains(langOnly)) {
                dedup.add(langOnly);
                // For the first locale the bare language follows with no q of its own, sharing the
                // q appended after it.
                if (i == 0) { // prefer language
                    res.append(',');
                    res.append(langOnly);
                } else {
                    // Later regional tags get their own q, and the bare language gets the next
                    // lower one.
                    res.append(";q=");
                    res.append(String.format(Locale.ROOT, "%.1f", q));
                    res.append(',');
                    res.append(langOnly);
                    q = Math.max(0.1f, q - 0.1f);
                }
            }
            res.append(";q=");
            res.append(String.format(Locale.ROOT, "%.1f", q));
        }
        if (res.length() > 0) {
            // Drops the leading comma that each entry adds before itself.
            res.deleteCharAt(0);
            acceptLanguage = res.toString();
        }
    }

    public void setActionItems(final List<ActionItem> actionItems) {
        this.actionItems = actionItems;
    }

    public void setFastScrollDelegate(FastScrollDelegate delegate) {
        if (delegate == null) {
            throw new IllegalArgumentException("setNewFastScrollDelegate must NOT be NULL.");
        }
        // The old delegate is detached before the new one is attached, so only one delegate is
        // attached at a time.
        fastScrollDelegate.onDetachedFromWindow();
        fastScrollDelegate = delegate;
        fastScrollDelegate.onAttachedToWindow();
    }

    public void setFlags(final int flags) {
        this.flags = flags;
    }

    public void setOnActionItemClickListener(ActionItemListener listener) {
        actionItemListener = listener;
    }

    public void setReferer(final String referer) {
        // Only http or https URLs are kept; anything else clears the Referer and the pending mark.
        final boolean isHttpReferer = URLUtil.isNetworkUrl(referer);
        this.referer = isHttpReferer ? referer : null;
        refererPending = isHttpReferer;
    }

    public void setTabId(final int id) {
        tabId = id;
    }

    @Override
    public ActionMode startActionMode(final ActionMode.Callback callback) {
        // Both overloads pass the platform-built mode through populateActionMenu before returning
        // it.
        return populateActionMenu(super.startActionMode(callback));
    }

    @Override
    public ActionMode startActionMode(final ActionMode.Callback callback, final int type) {
        return populateActionMenu(super.startActionMode(callback, type));
    }

    @Override
    public void stopLoading() {
        // Recorded before stopping, while the engine still reports the URL.
        lastUrl = super.getUrl();
        super.stopLoading();
    }
}
