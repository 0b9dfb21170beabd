/*
 * Shows a list of ResultItem rows in a RecyclerView sized to its content, with a button below it,
 * and forwards user actions to an external Listener. Clicks, swipes, drags, long-press menu
 * choices and the button presses go out through Listener. The listener calls back through the
 * ResultListCallback methods (onItemInserted, onRemoved, onItemChanged, onSelectionChanged), which
 * notify the adapter and re-animate the list height. The items list and selectedPosition are
 * shared by the adapter, the height calculation and the menu. setListener registers this fragment
 * with the new listener and unregisters it from the old one, and H1 unregisters it again.
 */
package app.translate;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;

import app.graphics.DrawableUtils;
import app.url.util.ScrollUtils;
import app.browser.common.style.AnimationUtils;
import lib.kit.data.results.ResultItem;
import lib.kit.data.results.ResultListCallback;
import app.webutil.UrlUtils;
import lib.common.ui.builder.ViewBuilder;
import app.dialog.DialogBuilder;
import lib.common.ui.util.FocusUtils;
import lib.common.ui.util.ResUtils;
import lib.common.ui.util.ThemeUtils;
import lib.common.ui.util.TintUtils;
import lib.kit.ui.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

import via.mod.R;

public class ResultListFragment extends GravityFragment implements ResultListCallback {

    /**
     * Built in createContent and null until then, which is why animateHeight and setItems check it
     * before use.
     */
    public RecyclerView recyclerView;
    /**
     * Attached in createContent; drags start only from onDragRequested, because long-press
     * dragging is turned off in the callback.
     */
    public ItemTouchHelper touchHelper;
    /**
     * Kept so that a later height change can cancel an animation that is still running.
     */
    public ValueAnimator heightAnimator;

    /**
     * Replaced by setItems; getDesiredHeight sizes the list from its length, and onViewCreated
     * builds the adapter on it.
     */
    public List<ResultItem> items = new ArrayList<>();
    /**
     * -1 means no selection; setItems turns out-of-range indexes into -1, while onSelectionChanged
     * stores whatever value the listener reports.
     */
    public int selectedPosition = -1;

    public ItemCloseAdapter adapter;

    /**
     * Upper bound in pixels for the list plus the button and padding; onAttach can replace it with
     * the "max_height" argument.
     */
    public int maxHeight = 500;

    public Listener listener;

    public interface Listener {

        void onClear();

        void register(ResultListCallback callback);

        void onRemove(int position);

        void onClearLongPress();

        void onLinkAction(int position);

        boolean onMove(int from, int to);

        void onReorder(int position, int action);

        void onItemClick(int position);

        void unregister(ResultListCallback callback);
    }

    /**
     * Called on each animation frame: it writes the current value into the shared layout params
     * and sets them again, so the view is laid out at the new height.
     */
    private void applyAnimatedHeight(ViewGroup.LayoutParams layoutParams, ValueAnimator anim) {
        int height = (int) anim.getAnimatedValue();
        layoutParams.height = height;
        recyclerView.setLayoutParams(layoutParams);
    }

    private void onClearClick(View view) {
        if (listener != null)
            listener.onClear();
    }

    /**
     * Returns true only when a listener handled the press, so without a listener the long press is
     * not consumed.
     */
    private boolean onLongClearClick(View view) {
        if (listener != null) {
            listener.onClearLongPress();
            return true;
        } else
            return false;
    }

    /**
     * Sets the button's description and tinted icon and connects its click and long-click
     * handlers, which forward to the listener.
     */
    private void setupButtons(ImageView view) {
        view.setContentDescription(requireContext().getString(R.string.a8));

        Drawable drawable = DrawableUtils.createIcon(requireContext(), R.drawable.az, R.string.sx);
        drawable = TintUtils.tint(drawable, ThemeUtils.resolveColor(requireContext(),
                R.attr.a8));
        view.setImageDrawable(drawable);

        view.setOnClickListener(this::onClearClick);
        view.setOnLongClickListener(this::onLongClearClick);
    }

    private void onItemChosen(View view, int position) {
        if (listener != null)
            listener.onItemClick(position);
    }

    /**
     * Always consumes the long press and opens the item menu for that row.
     */
    private boolean onItemLongClick(View view, int position) {
        ResultItem item = items.get(position);
        showItemMenu(view, item, position);
        return true;
    }

    /**
     * The menu id picks the action: ids 1 to 4 are passed unchanged to onReorder as the action, 5
     * copies the item URL to the clipboard, and 6 calls onLinkAction. Any other id does nothing.
     * idx is the row position captured when the menu was built, not the menu position pos.
     */
    private void handleMenuAction(String url, int idx, AdapterView<?> av, View v, int pos, long id) {
        int mode = (int) id;
        switch (mode) {
            case 1:
            case 2:
            case 3:
            case 4:
                if (listener != null)
                    listener.onReorder(idx, mode);
                break;
            case 5:
                UiUtils.copyText(requireContext(), url, R.string.w6);
                break;
            case 6:
                if (listener != null)
                    listener.onLinkAction(idx);
                break;
        }
    }

    private void onItemSwiped(int position) {
        if (listener != null)
            listener.onRemove(position);
    }

    /**
     * Dragging needs at least two rows; with zero or one item the request is ignored.
     */
    private void onDragRequested(RecyclerView.ViewHolder vh) {

        if (items.size() < 2)
            return;

        touchHelper.startDrag(vh);
    }

    /**
     * Posted from setItems, so it runs on a later message rather than inside setItems.
     */
    private void scrollToSelected() {
        recyclerView.scrollToPosition(selectedPosition);
        highlightPosition(selectedPosition);
    }

    public final void updateHeight() {
        animateHeight(true);
    }

    /**
     * Any running animation is cancelled first, so only one animator writes to the layout params
     * at a time. With animated true, the height moves from the current params height to
     * getDesiredHeight over 350 ms using the shared interpolator.
     */
    public final void animateHeight(boolean animated) {

        if (recyclerView == null)
            return;

        ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
        int height = getDesiredHeight();

        if (heightAnimator != null && heightAnimator.isRunning()) {
            heightAnimator.cancel();
            heightAnimator = null;
        }

        // Without animation, or when isAdded() is false, the new height is applied in one step.
        if (animated && isAdded()) {

            heightAnimator = ValueAnimator.ofInt(params.height, params.height, height);

            heightAnimator.setInterpolator(AnimationUtils.getInterpolator());
            heightAnimator.setDuration(350L);

            heightAnimator.addUpdateListener(
                    anim -> applyAnimatedHeight(params, anim));

            heightAnimator.start();
        } else {
            params.height = height;
            recyclerView.setLayoutParams(params);
        }
    }

    public final void highlightPosition(int position) {
        FocusUtils.scrollTo(recyclerView, position);
    }

    /**
     * The old listener is unregistered before the new one is registered, so this fragment stays
     * registered with the stored listener only. Passing null only unregisters; passing the same
     * listener again unregisters and re-registers it.
     */
    public void setListener(Listener lst) {

        if (listener != null)
            listener.unregister(this);

        if (lst != null)
            lst.register(this);

        listener = lst;
    }

    /**
     * Example: with three items, idx 5 or -2 gives selectedPosition -1, while idx 1 stays 1. Until
     * onViewCreated there is no adapter, and until createContent there is no list; before then
     * only the fields change, and onViewCreated picks them up.
     */
    public void setItems(List<ResultItem> src, int idx) {

        items = src;
        selectedPosition = idx < 0 || idx >= src.size() ? -1 : idx;

        if (adapter != null)
            adapter.setItems((List) src);

        if (recyclerView != null)
            recyclerView.post(this::scrollToSelected);
    }

    /**
     * Drops the listener registration before the superclass code runs, so the listener stops
     * calling back into this fragment.
     */
    @Override
    public void H1() {

        if (listener != null) {
            listener.unregister(this);
            listener = null;
        }

        super.H1();
    }

    /**
     * Builds the adapter over the current items and wires its click, long-click, remove and
     * drag-handle callbacks; it scrolls to the selection only when that selection is in range.
     */
    @Override
    public void onViewCreated(View view, Bundle state) {
        super.onViewCreated(view, state);

        adapter = new ItemCloseAdapter((List) items);

        adapter.setItemClickListener(this::onItemChosen);
        adapter.setItemLongClickListener(this::onItemLongClick);
        adapter.setRemoveListener(this::onItemSwiped);
        adapter.setTouchListener(this::onDragRequested);

        recyclerView.setAdapter(adapter);

        if (selectedPosition >= 0 && selectedPosition < items.size()) {

            recyclerView.scrollToPosition(selectedPosition);
            highlightPosition(selectedPosition);
        }
    }

    /**
     * The entries depend on the row: ids 4 and 1 need more than one row, ids 3 and 2 appear only
     * for rows that are neither first nor last, id 6 only for http URLs, and id 5 for any URL that
     * is not a file URL. Example: three rows, row 1 and an http URL give ids 4, 1, 3, 2, 6, 5. A
     * single row with a file URL gives no entries, and no dialog is shown.
     */
    public final void showItemMenu(View anchor, ResultItem item, int position) {

        int count = adapter.getItemCount();
        String url = item.getUrl();
        List<DialogBuilder.ListItem> items = new ArrayList<>();

        if (count > 1) {
            items.add(new DialogBuilder.ListItem(4, getString(R.string.j)));
            items.add(new DialogBuilder.ListItem(1, getString(R.string.k)));
        }

        if (position != 0 && position != count - 1) {

            items.add(new DialogBuilder.ListItem(3, getString(R.string.m)));
            items.add(new DialogBuilder.ListItem(2, getString(R.string.l)));
        }

        if (UrlUtils.hasHttpScheme(url))
            items.add(new DialogBuilder.ListItem(6, getString(R.string.gm)));

        if (!UrlUtils.isFileUrl(url))
            items.add(new DialogBuilder.ListItem(5, getString(R.string.n)));

        if (items.isEmpty())
            return;

        DialogBuilder.create(requireContext())
                .setItems(items, (av, v, p, id) -> handleMenuAction(url, position, av, v, p, id))
                .showAt(anchor);
    }

    @Override
    public View createContent(LayoutInflater inflater, ViewGroup parent,
                              Bundle savedInstanceState) {

        RecyclerView.LayoutManager layoutManager;
        recyclerView = new ViewBuilder<>(
                new RecyclerView(requireContext()),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        getDesiredHeight()))
                .id(R.id.dg)
                .build();

        // When gravity has the BOTTOM bits set, the layout is reversed, so the first item is drawn
        // at the bottom edge.
        layoutManager = new LinearLayoutManager(requireContext());
        ((LinearLayoutManager) layoutManager).setReverseLayout(
                (gravity & Gravity.BOTTOM) == Gravity.BOTTOM);

        recyclerView.setLayoutManager(layoutManager);
        ScrollUtils.disableOverScroll(recyclerView);
        // The list's size changes only through its layout params (getDesiredHeight and
        // animateHeight), not through adapter content.
        recyclerView.setHasFixedSize(true);

        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        // Short 100 ms animations for item removal, insertion and change.
        itemAnimator.setRemoveDuration(100L);
        itemAnimator.setAddDuration(100L);
        itemAnimator.setChangeDuration(100L);
        recyclerView.setItemAnimator(itemAnimator);

        // drag up/down, swipe start/end
        ItemTouchHelper.SimpleCallback callback = new ItemTouchHelper.SimpleCallback(3, 48) {

            // Action state 2 is ItemTouchHelper.ACTION_STATE_DRAG, so only a dragged row gets the
            // highlight color; swiped rows keep their background.
            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder vh, int actionState) {

                super.onSelectedChanged(vh, actionState);

                // Action state 2 gets the highlight color. This only happens while getContext() is
                // non-null, because resources are read through requireContext().
                if (actionState == 2 && vh != null
                    && ResultListFragment.this.getContext() != null)
                    vh.itemView.setBackgroundColor(ResUtils.getColor(
                            ResultListFragment.this.requireContext(), R.color.l));
            }

            @Override
            public boolean isLongPressDragEnabled() {
                // A long press never starts a drag; it opens the item menu through the adapter's
                // long-click listener instead.
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder vh, int direction) {
                // Removal is left to the listener; the row leaves the adapter only when the
                // listener calls back onRemoved.
                int position = vh.getBindingAdapterPosition();
                if (listener != null)
                    listener.onRemove(position);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder vh1,
                              RecyclerView.ViewHolder vh2) {

                // The adapter hears about the move only when the listener accepts it, so the
                // listener decides whether the order changes; returning false tells
                // ItemTouchHelper that no move happened.
                int from = vh1.getBindingAdapterPosition();
                int to = vh2.getBindingAdapterPosition();

                if (listener != null && listener.onMove(from, to)) {
                    adapter.notifyItemMoved(from, to);
                    return true;
                } else
                    return false;
            }

            @Override
            public void clearView(RecyclerView recyc, RecyclerView.ViewHolder vh) {
                // Puts back the normal row background that onSelectedChanged replaced with the
                // drag color.
                super.clearView(recyc, vh);

                // The background drawable is restored only while getContext() is non-null.
                if (ResultListFragment.this.getContext() != null) {
                    Drawable drawable = ResUtils.getDrawable(ResultListFragment.this.requireContext(), R.drawable.p);
                    FocusUtils.setBackground(vh.itemView, drawable);
                }
            }
        };

        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);

        ImageView button = new ViewBuilder<>(
                new ImageView(requireContext()),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ResUtils.getDimension(requireContext(), R.dimen.b_)))
                .padding(ResUtils.getDimension(requireContext(), R.dimen.b9))
                .background(ResUtils.getDrawable(requireContext(), R.drawable.p))
                .id(R.id.a_)
                .apply(this::setupButtons)
                .build();

        // Vertical container with the list on top and the button below it; its vertical padding is
        // the same dimension that getDesiredHeight subtracts twice.
        LinearLayout layout = new ViewBuilder<>(
                new LinearLayout(requireContext()),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT))
                .verticalPadding(ResUtils.getDimension(requireContext(), R.dimen.af))
                .apply(ll -> ll.setOrientation(LinearLayout.VERTICAL))
                .build();

        layout.addView(recyclerView);
        layout.addView(button);

        return layout;
    }

    @Override
    public void onItemMoved(int from, int to) {
    }

    @Override
    public void onSelectionChanged(int from, int to, int selection) {
        // Only the new selection is recorded; the from and to values are not used.
        selectedPosition = selection;
    }

    /**
     * Ignored before onViewCreated creates the adapter. The height is recomputed afterwards
     * because it depends on items.size().
     */
    @Override
    public void onRemoved(int position) {

        if (adapter == null)
            return;

        adapter.notifyItemRemoved(position);

        updateHeight();
    }

    /**
     * Returns the height of the list alone: the space left under maxHeight after the button and
     * the top and bottom padding, capped at what all rows need. Example: maxHeight 500, button 48
     * and padding 8 per side leave 436; three rows of 48 need 144, so the result is 144, while ten
     * rows need 480, so it is 436. The result is never negative.
     */
    public final int getDesiredHeight() {

        int itemHeight = ResUtils.getDimension(requireContext(), R.dimen.ba);
        int buttonHeight = ResUtils.getDimension(requireContext(), R.dimen.b);
        int padding = ResUtils.getDimension(requireContext(), R.dimen.af) * 2;

        int listHeight = Math.max(0, maxHeight - buttonHeight - padding);

        return Math.min(listHeight, itemHeight * items.size());
    }

    @Override
    public void onItemInserted(ResultItem item, int position) {

        // Ignored before the adapter exists or for a negative position; otherwise the insert is
        // animated and the height grows to match.
        if (adapter == null || position < 0)
            return;

        adapter.notifyItemInserted(position);

        updateHeight();
    }

    /**
     * With no arguments, an empty bundle or no "max_height" key, maxHeight keeps its current
     * value.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Bundle args = getArguments();

        if (args != null && !args.isEmpty())
            maxHeight = args.getInt("max_height", maxHeight);
    }

    /**
     * Ignored before the adapter exists. The height is still recomputed after a change, although
     * it depends only on the item count.
     */
    @Override
    public void onItemChanged(ResultItem item, int position) {

        if (adapter == null)
            return;

        adapter.notifyItemChanged(position);

        updateHeight();
    }
}
