/*
 * Builds each bookmark row in code, without a layout, and binds a BookmarkListItem into it. The
 * bound item is stored as the title view's tag. That lets the click, long-click and drag
 * listeners, created once per holder, reach whatever item is bound now. The owner sets the view
 * type, select mode and drag flag, and it supplies the selection, long-click and drag callbacks. A
 * partial rebind refreshes only the check box and the handle.
 */
package app.bookmark.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.browser.common.style.AnimationUtils;
import lib.kit.ui.item.ItemBinder;
import core.kit.ui.holder.ViewHolder;
import lib.common.ui.util.FocusUtils;
import via.mod.R;

/**
 * The rows of the bookmarks list: an icon, the title (and the URL in view type 1), a check box in
 * select mode and a drag handle while reordering is allowed.
 */
public class BookmarkItemDelegate extends ItemBinder<BookmarkListItem, BookmarkItemDelegate.Holder> {

    /**
     * Answers whether the row at a position is checked; it is asked during binding while select
     * mode is on.
     */
    public interface SelectionChecker {
        boolean isSelected(int position);
    }

    /**
     * Returns true when the long click was handled.
     */
    public interface OnItemLongClickListener {
        boolean onItemLongClick(View view, int position, BookmarkListItem item);
    }

    /**
     * Called with the row's holder when its drag handle is touched down, so the list can start
     * dragging that row.
     */
    public interface OnStartDragListener {
        void onStartDrag(RecyclerView.ViewHolder holder);
    }

    /**
     * Keeps direct references to the child views, since there is no layout to look them up in.
     */
    public static class Holder extends ViewHolder {
        final ImageView icon;
        final TextView title;
        final TextView url;
        final CheckBox check;
        final ImageView handle;

        Holder(LinearLayout row, ImageView icon, TextView title, TextView url, CheckBox check, ImageView handle) {
            super(row);
            this.icon = icon;
            this.title = title;
            this.url = url;
            this.check = check;
            this.handle = handle;
        }
    }

    private SelectionChecker selectionChecker;
    private OnItemLongClickListener longClickListener;
    private OnStartDragListener dragListener;
    /**
     * A value of 1 shows the URL line under the title; any other value hides it.
     */
    private int viewType;
    private boolean selectMode;
    private boolean dragEnabled;

    public void setSelectionChecker(SelectionChecker checker) {
        selectionChecker = checker;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        longClickListener = listener;
    }

    public void setOnStartDragListener(OnStartDragListener listener) {
        dragListener = listener;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public Holder onCreateViewHolder(Context context, ViewGroup parent) {
        // The row gets 16dp of horizontal padding and half that vertically; the texts block reuses
        // the same 16dp at its sides.
        int pad = FocusUtils.dp(context, 16);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(pad, pad / 2, pad, pad / 2);
        row.setMinimumHeight(FocusUtils.dp(context, 52));
        row.setBackgroundResource(R.drawable.p);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        row.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        ImageView icon = new ImageView(context);
        row.addView(icon, new LinearLayout.LayoutParams(FocusUtils.dp(context, 20), FocusUtils.dp(context, 20)));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPaddingRelative(pad, 0, pad, 0);
        TextView title = new TextView(context);
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setTextColor(AnimationUtils.getTextColor(context));
        TextView url = new TextView(context);
        url.setSingleLine(true);
        url.setEllipsize(TextUtils.TruncateAt.END);
        url.setTextColor(AnimationUtils.getHintColor(context));
        texts.addView(title);
        texts.addView(url);
        // Width 0 with weight 1 gives the texts all the space the icon, check box and handle leave
        // free.
        row.addView(texts, new LinearLayout.LayoutParams(0, -2, 1f));
        CheckBox check = new CheckBox(context);
        // The check box takes no clicks or focus, so taps reach the row's own click listener.
        check.setClickable(false);
        check.setFocusable(false);
        row.addView(check);
        ImageView handle = new ImageView(context);
        handle.setImageResource(R.drawable.drag_handle);
        row.addView(handle, new LinearLayout.LayoutParams(FocusUtils.dp(context, 24), FocusUtils.dp(context, 24)));
        Holder holder = new Holder(row, icon, title, url, check, handle);
        row.setOnClickListener(v -> {
            // When holder.l() gives NO_POSITION, or no item click listener is set, the click is
            // ignored.
            int position = holder.l();
            if (itemClickListener != null && position != RecyclerView.NO_POSITION) {
                itemClickListener.onItemClick(v, position, item(holder));
            }
        });
        row.setOnLongClickListener(v -> {
            int position = holder.l();
            // With no listener or no position, the long click is reported as not handled.
            return longClickListener != null && position != RecyclerView.NO_POSITION
                    && longClickListener.onItemLongClick(v, position, item(holder));
        });
        handle.setOnTouchListener((v, event) -> {
            // Only ACTION_DOWN starts the drag; returning false leaves the touch to the view's
            // other handling.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN && dragListener != null) {
                dragListener.onStartDrag(holder);
            }
            return false;
        });
        return holder;
    }

    private static BookmarkListItem item(Holder holder) {
        // Returns the item set by onBindViewHolder, which is null before the first bind.
        return (BookmarkListItem) holder.title.getTag();
    }

    @Override
    public void onBindViewHolder(Holder holder, BookmarkListItem item) {
        holder.title.setTag(item);
        holder.title.setText(item.getTitle());
        String url = item.getBookmark() == null ? null : item.getBookmark().getUrl();
        holder.url.setText(url);
        // The URL line shows only in view type 1 and only for rows with a bookmark; folder and
        // header rows have none.
        holder.url.setVisibility(viewType == 1 && url != null ? View.VISIBLE : View.GONE);
        // The header is tested first because a header also carries a folder (its parent), which
        // would otherwise give it the folder icon.
        holder.icon.setImageResource(item.isHeader() ? R.drawable.ab : item.getFolder() != null ? R.drawable.c1 : R.drawable.bookmark_item);
        bindSelection(holder, item);
    }

    private void bindSelection(Holder holder, BookmarkListItem item) {
        // Headers are never selectable, so they never show a check box or drag handle.
        boolean selectable = selectMode && !item.isHeader();
        holder.check.setVisibility(selectable ? View.VISIBLE : View.GONE);
        // Left unchecked when the row is not selectable or when no checker is set.
        holder.check.setChecked(selectable && selectionChecker != null && selectionChecker.isSelected(holder.l()));
        // The handle shows only in select mode and only while dragging is enabled.
        holder.handle.setVisibility(selectable && dragEnabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBindViewHolder(Holder holder, BookmarkListItem item, List<Object> payloads) {
        // No payload, or an Integer payload, rebinds the whole row; any other payload refreshes
        // only the selection state.
        if (payloads.isEmpty() || payloads.get(0) instanceof Integer) {
            onBindViewHolder(holder, item);
        } else {
            bindSelection(holder, item);
        }
    }
}
