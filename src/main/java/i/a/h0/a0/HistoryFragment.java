/*
 * Shows a searchable, selectable list of entries that each carry a title, a URL and a time, with a
 * bottom action bar and dialogs for opening, sharing and deleting entries. HistoryViewModel owns
 * the data, and its historyItems LiveData feeds onHistoryLoaded. That method pushes each list into
 * both historyAdapter and itemStore, which must stay index-aligned because header decoration and
 * removals address both by the same position. Typed queries pass through a debounced stream into
 * viewModel.search, and the Selection listener rebinds rows and reshapes the action bar whenever
 * the mode or count changes. The query, scroll and first visible position are cached under one
 * BundleCache key on pause and read back in restoreState and on the first data delivery.
 */
package i.a.h0.a0;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.util.TypedValue;
import android.view.Gravity;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.activity.OnBackPressedCallback;
import androidx.lifecycle.ViewModelProvider;

import app.webutil.UrlUtils;
import lib.kit.ui.cache.BundleCache;
import app.dialog.DialogBuilder;
import d.g.g.h.Selection;
import d.g.g.h.ItemAdapter;
import d.g.g.h.ItemHolder;
import d.g.g.h.ItemInfo;
import d.g.g.h.ItemView;
import d.g.g.h.j.StickyHeaderDecoration;
import d.g.g.h.l.PullRefresh;
import d.g.g.h.l.WrapperAdapter;
import lib.common.ui.util.FocusUtils;
import lib.kit.ui.util.RtlUtils;
import lib.ui.util.StringUtils;
import lib.common.ui.util.TintUtils;
import lib.kit.ui.util.UiUtils;
import lib.common.ui.util.ThemeUtils;
import lib.common.ui.builder.ViewBuilder;
import d.g.g.l.ActionBar;
import d.g.g.l.StickyListView;

import app.core.SettingsProvider;
import i.a.h0.HistoryViewModel;
import app.graphics.DrawableUtils;
import app.browser.common.rx.LifecycleTransformer;
import i.a.x.c0.TextObservables;
import i.a.x.d0.ItemStore;
import i.a.x.d0.SpacingDecoration;
import app.browser.common.style.AnimationUtils;
import app.browser.common.style.EditTextUtils;
import app.url.util.FaviconUtils;
import app.url.util.KeyboardUtils;
import app.url.util.ScrollUtils;
import app.url.util.ShareUtils;
import i.a.x.i0.HistoryRecyclerView;
import i.a.x.v.SwipeDelegate;
import i.a.x.v.SwipeHelper;
import i.a.z.e.Bookmark;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class HistoryFragment extends app.browser.common.base.BaseFragment {
   public HistoryViewModel viewModel;
   public ItemAdapter<Bookmark> historyAdapter;
   public WrapperAdapter wrapperAdapter;
   public Drawable placeholderDrawable;
   public RecyclerView historyList;
   public StickyListView stickyList;
   public EditText searchBox;
   public TextView emptyView;
   public ActionBar actionBar;
   public ActionBar.Action clearAction;
   public ActionBar.Action selectModeAction;
   public ActionBar.Action sortAction;
   public ActionBar.Action selectAllAction;
   public ActionBar.Action deleteAction;
   public SwipeHelper swipeHelper;
   public PullRefresh pullRefresh;
   /**
    * Starts enabled, and onModeChanged later enables it only while the view model's mode value is
    * 2. Each press first leaves selection mode, then clears a non-empty query, and only when
    * neither applies does it hand the press on.
    */
   public final OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
      @Override
      public void handleOnBackPressed() {
         if (HistoryFragment.this.selection.isActive()) {
            HistoryFragment.this.selection.setActive(false);
         } else if (HistoryFragment.this.searchBox.getText().length() > 0) {
            HistoryFragment.this.searchBox.setText("");
            HistoryFragment.this.searchBox.clearFocus();
         } else {
            // Disabling before re-dispatching matters: while this callback is enabled, the
            // activity's dispatcher would route the press straight back here again.
            this.setEnabled(false);
            HistoryFragment.this.requireActivity().onBackPressed();
         }
      }
   };
   /**
    * Per-row info read by the sticky header decoration; it is updated and trimmed together with
    * historyAdapter so that index N means the same row in both.
    */
   public final ItemStore itemStore = new ItemStore();
   public final Selection selection = new Selection();
   /**
    * Stays false until the first list arrives; it gates onQueryChanged and the one-time scroll
    * restore in onHistoryLoaded.
    */
   public boolean historyLoaded = false;

   @Nullable
   @Override
   public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container,
         @Nullable final Bundle savedInstanceState) {
      // Root container; -1 and -2 are MATCH_PARENT and WRAP_CONTENT, and children added later draw
      // above earlier ones.
      final FrameLayout view = new ViewBuilder<>(new FrameLayout(this.requireContext()),
            new FrameLayout.LayoutParams(-1, -1)).build();
      // Header stickiness is switched off, so the search box is laid out as a plain header above
      // the recycler content.
      this.stickyList = new ViewBuilder<>(new StickyListView(this.requireContext()),
            new ViewGroup.MarginLayoutParams(-1, -1))
            .setMinHeight(FocusUtils.dpToPx(this.requireContext(), 48.0F))
            .apply(stickyListView -> stickyListView.setStickyHeaderEnabled(false))
            .build();
      // setupList runs while the view is built, before any adapter exists.
      this.historyList = new ViewBuilder<>(new HistoryRecyclerView(this.requireContext()),
            new FrameLayout.LayoutParams(-1, -1))
            .apply(this::setupList)
            .build();
      this.searchBox = new ViewBuilder<>(new EditText(this.requireContext()),
            new FrameLayout.LayoutParams(-1, -2))
            .padStart(FocusUtils.dpToPx(this.requireContext(), 14.0F))
            .padTop(FocusUtils.dpToPx(this.requireContext(), 10.0F))
            .padEnd(FocusUtils.dpToPx(this.requireContext(), 16.0F))
            .padBottom(FocusUtils.dpToPx(this.requireContext(), 10.0F))
            .setBackgroundRes(via.mod.R.drawable.a)
            .apply(HistoryFragment.this::styleSearchBox)
            .build();
      // The recycler becomes the sticky list's content and the search box its header; saveState
      // later reads scrollY from this parent.
      this.stickyList.setContentView(this.historyList);
      this.stickyList.setHeaderView(this.searchBox);
      // Hidden until onHistoryLoaded receives an empty list.
      this.emptyView = ScrollUtils.createEmptyView(this.requireContext());
      this.emptyView.setVisibility(View.GONE);
      // Gravity BOTTOM pins the bar to the bottom edge, and adding it last keeps it drawn over the
      // list.
      this.actionBar = new ViewBuilder<>(new ActionBar(this.requireContext()),
            new FrameLayout.LayoutParams(-1, -2))
            .setGravity(Gravity.BOTTOM)
            .apply(HistoryFragment.this::addActions)
            .build();
      view.addView(this.stickyList);
      view.addView(this.emptyView);
      view.addView(this.actionBar);
      return view;
   }

   @Override
   public void A1(@Nullable final Bundle savedInstanceState) {
      super.A1(savedInstanceState);
      // ViewModelProvider returns the same instance for the same owner, so a recreated view
      // reconnects to the existing data.
      this.viewModel = new ViewModelProvider(this.getViewModelOwner(), SettingsProvider.getViewModelFactory()).get(HistoryViewModel.class);
   }

   @Override
   public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // Registered before any other wiring, so every later selection change reaches the action bar
      // listener.
      this.bindSelection();
      // Fallback icon for rows whose favicon is missing or fails to load, tinted once here rather
      // than per bind.
      this.placeholderDrawable = DrawableUtils.getIconDrawable(this.requireContext(), via.mod.R.drawable.c8, via.mod.R.string.tc);
      TintUtils.tint(this.placeholderDrawable, ThemeUtils.getThemeColor(view.getContext(), via.mod.R.attr.a8));
      ScrollUtils.setupEmpty(this.emptyView);
      this.historyList.setLayoutManager(new LinearLayoutManager(view.getContext()));
      this.historyList.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
      this.historyAdapter = new ItemAdapter<Bookmark>(ItemView.getLayout(), new ArrayList<>()) {
         @Override
         public void onItemViewCreated(@NonNull View itemView) {
            ScrollUtils.styleTextView((TextView) itemView.findViewById(ItemView.titleId));
            ScrollUtils.styleTextView((TextView) itemView.findViewById(ItemView.subtitleId));
            // The checkbox is made non-clickable and non-focusable so taps fall through to the
            // row, where onItemClick toggles the selection.
            CheckBox checkBox = (CheckBox) itemView.findViewById(ItemView.checkId);
            checkBox.setClickable(false);
            checkBox.setFocusable(false);
         }

         @Override
         public void onBindItem(@NonNull ItemHolder holder, Bookmark item, int position) {
            // The checkbox shows only in selection mode, and it is checked only when that mode is
            // active and this position is selected.
            holder.setVisible(ItemView.checkId, HistoryFragment.this.selection.isActive());
            holder.setChecked(ItemView.checkId, HistoryFragment.this.selection.isActive() && HistoryFragment.this.selection.isSelected(position));
            ImageView icon = (ImageView) holder.findView(ItemView.iconId);
            // Stays true when no favicon URI exists or setImageURI throws, so the placeholder is
            // used in both cases.
            boolean useDummy = true;
            Uri faviconUri = FaviconUtils.getFaviconUri(HistoryFragment.this.requireContext(), item.getUrl());
            if (faviconUri != null) {
               try {
                  icon.setImageURI(faviconUri);
                  useDummy = false;
               } catch (Throwable ignored) {
               }
            }

            if (useDummy) {
               icon.setImageDrawable(HistoryFragment.this.placeholderDrawable);
            }

            // Titles are cut to 256 characters by ellipsize before display.
            holder.setText(ItemView.titleId, StringUtils.ellipsize(item.getTitle(), 256));
            holder.setText(ItemView.subtitleId, UrlUtils.getHostAndPath(item.getUrl()));
         }

         // Partial rebind path: onItemClick and the swipe delegate notify with a Boolean payload,
         // so only the checkbox state is updated, and other payload types are skipped. An empty
         // payload list falls back to a full bind.
         @Override
         public void onBindWithPayloads(ItemHolder holder, int position, List<Object> payloads) {
            if (payloads.isEmpty()) {
               super.onBind(holder, position);
            } else {
               for (Object payload : payloads) {
                  if (payload instanceof Boolean) {
                     holder.setChecked(ItemView.checkId, (Boolean) payload);
                  }
               }
            }
         }
      };
      // The recycler receives the wrapper, whose view type is switched by onRefresh and
      // onLayoutToggled, while row binding stays in historyAdapter.
      this.wrapperAdapter = new WrapperAdapter(this.historyAdapter);
      this.historyList.setAdapter(this.wrapperAdapter);
      this.historyAdapter.setOnItemClickListener(this::onItemClick);
      this.historyAdapter.setOnItemLongClickListener(this::onItemLongClick);
      Drawable searchIcon = DrawableUtils.getIconDrawable(this.requireContext(), via.mod.R.drawable.b8, via.mod.R.string.t0);
      if (searchIcon != null) {
         // SRC_IN keeps the icon's shape but paints it entirely in the theme color. The result
         // replaces the untinted start drawable set in styleSearchBox.
         searchIcon.setColorFilter(ThemeUtils.getThemeColor(this.requireContext(), via.mod.R.attr.a8), PorterDuff.Mode.SRC_IN);
      }

      FocusUtils.setStartDrawable(this.searchBox, searchIcon);
      // skip(1) drops the first emission, and debounce waits for a 100 ms pause. Typing "abc" with
      // gaps under 100 ms therefore yields one search for "abc", delivered on the main thread. The
      // subscription ends with the view lifecycle, and errors are only logged.
      TextObservables.of(this.searchBox).skip(1L).debounce(100L, TimeUnit.MILLISECONDS)
            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
            .to(LifecycleTransformer.bindTo(this.getViewLifecycleOwner()))
            .subscribe(this::onQueryChanged, timber.log.Timber::i);
      this.actionBar.setOnActionClickListener(this::onActionClick);
      SwipeDelegate delegate = new SwipeDelegate() {
         @Override
         public void onSwipeSelect(int position, boolean selected) {
            // Rebinds only when trySetSelected reports a change, so dragging over rows already in
            // the target state triggers no redundant updates.
            if (HistoryFragment.this.selection.trySetSelected(position, selected)) {
               HistoryFragment.this.historyAdapter.notifyItemChanged(position, selected);
            }
         }

         @Override
         public boolean isSwipeSelected(int position) {
            return HistoryFragment.this.selection.isSelected(position);
         }

         @Override
         public boolean canSwipe(int position) {
            // Every row can take part in swipe selection.
            return true;
         }
      };
      this.swipeHelper = new SwipeHelper(this.requireContext(), delegate);
      // The sign of the 48 dp threshold follows the layout direction: positive in RTL and negative
      // otherwise.
      this.swipeHelper.setThreshold(FocusUtils.dpToPx(this.requireContext(), RtlUtils.isRtl(this.requireContext()) ? 48.0F : -48.0F));
      this.swipeHelper.setCallback(new SwipeHelper.Callback() {
         @Override
         public void onSwipeStateChanged(boolean active) {
            // While a swipe is active, the view model's layout mode is set to false, and it is set
            // back to true when the swipe ends.
            HistoryFragment.this.viewModel.setLayoutMode(!active);
         }

         @Override
         public void onSwipeCanceled(boolean active) {
         }
      });
      this.historyList.addOnItemTouchListener(this.swipeHelper);
      // All observers and the back callback are bound to the view lifecycle owner, so they detach
      // when the view is destroyed, even though the fragment may live on.
      this.viewModel.historyItems.observe(this.getViewLifecycleOwner(), this::onHistoryLoaded);
      this.requireActivity().getOnBackPressedDispatcher().addCallback(this.getViewLifecycleOwner(), this.backCallback);
      this.viewModel.selectionMode.observe(this.getViewLifecycleOwner(), this::onModeChanged);
      this.pullRefresh = new PullRefresh();
      this.pullRefresh.setOnRefreshListener(this::onRefresh);
      this.historyList.addOnScrollListener(this.pullRefresh);
      this.viewModel.layoutToggled.observe(this.getViewLifecycleOwner(), this::onLayoutToggled);
      // Runs last, so any refresh, search or loadMore it triggers delivers into a fully wired
      // list, adapter and action bar.
      this.restoreState(view);
   }

   private void setupList(@NonNull HistoryRecyclerView list) {
      list.setLayoutManager(new LinearLayoutManager(list.getContext()));
      // Declares that the recycler's size does not depend on its content, so adapter changes do
      // not force a relayout of the list itself.
      list.setHasFixedSize(true);
      list.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
      ScrollUtils.setupRecycler(list);
      this.itemStore.addDecoration(new SpacingDecoration(this.requireContext()));
      // The header decoration reads row info through itemStore::getInfo, so itemStore must hold
      // one entry for each adapter row.
      StickyHeaderDecoration header = new StickyHeaderDecoration(this.requireContext(), this.itemStore::getInfo);
      header.setHeaderColor(ThemeUtils.getThemeColor(this.requireContext(), via.mod.R.attr.i));
      list.addItemDecoration(header);
      ScrollUtils.finishSetup(list);
   }

   private void styleSearchBox(@NonNull EditText searchBox) {
      EditTextUtils.setupEditText(searchBox);
      searchBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, AnimationUtils.getDefaultTextSize(this.requireContext()));
      searchBox.setTextColor(ThemeUtils.getThemeColor(this.requireContext(), via.mod.R.attr.ab));
      searchBox.setHintTextColor(ThemeUtils.getThemeColor(this.requireContext(), via.mod.R.attr.aa));
      searchBox.setCompoundDrawablePadding(FocusUtils.dpToPx(this.requireContext(), 12.0F));
      searchBox.setHint(via.mod.R.string.qb);
      searchBox.setInputType(InputType.TYPE_CLASS_TEXT);
      // Single-line text input with a Done action; queries are read from text changes, not from
      // the IME action.
      searchBox.setImeOptions(EditorInfo.IME_ACTION_DONE);
      FocusUtils.setStartDrawable(searchBox, DrawableUtils.getIconDrawable(this.requireContext(), via.mod.R.drawable.b8, via.mod.R.string.t0));
      ScrollUtils.setupSearchField(searchBox);
   }

   /**
    * Creates the five actions whose ids onActionClick dispatches on. Select-all and delete start
    * hidden and are revealed by updateActions when selection mode begins.
    */
   private void addActions(@NonNull ActionBar actionBar) {
      this.clearAction = new ActionBar.Action(via.mod.R.id.dx, this.getString(via.mod.R.string.t));
      this.clearAction.setAlwaysShow(true);
      this.clearAction.setEnabled(true);
      this.sortAction = new ActionBar.Action(via.mod.R.id.e7, this.getString(via.mod.R.string.sw));
      this.selectAllAction = new ActionBar.Action(via.mod.R.id.e6, this.getString(via.mod.R.string.qk));
      this.selectAllAction.setHidden(true);
      this.deleteAction = new ActionBar.Action(via.mod.R.id.dz, this.getString(via.mod.R.string.s));
      this.deleteAction.setAlwaysShow(true);
      this.deleteAction.setEnabled(true);
      this.deleteAction.setHidden(true);
      this.selectModeAction = new ActionBar.Action(via.mod.R.id.e0, this.getString(via.mod.R.string.x));
      actionBar.addLeading(this.selectModeAction);
      actionBar.addLeading(this.clearAction);
      actionBar.addTrailing(this.sortAction);
      actionBar.addTrailing(this.selectAllAction);
      actionBar.addTrailing(this.deleteAction);
   }

   @Override
   public void onPause() {
      // Saves while the list and its children are still attached, so the first visible row can be
      // measured.
      this.saveState();
      KeyboardUtils.hideKeyboard(this.searchBox);
      super.onPause();
   }

   /**
    * With no cached entry, the full list is refreshed. A cached non-empty query is re-run as a
    * search, and otherwise at least 120 rows are loaded, or the saved position plus 20 if larger.
    * For example, position 150 loads 170, position 30 loads 120, and a missing position reads as
    * 0, giving 20 and then 120.
    */
   public final void restoreState(@NonNull View view) {
      Bundle savedState = BundleCache.getInstance().get("HISTORY_CACHE");
      if (savedState == null) {
         this.viewModel.refresh();
      } else {
         this.stickyList.setScrollY(savedState.getInt("scrollY", 0));
         String query = savedState.getString("query", "");
         if (!query.isEmpty()) {
            // This text change also passes through the debounced query stream, which calls search
            // only once historyLoaded is true.
            this.searchBox.setText(query);
            this.viewModel.search(query);
         } else {
            int loaded = savedState.getInt("position") + 20;
            this.viewModel.loadMore(Math.max(120, loaded));
         }
      }

   }

   public final void removeItem(int position) {
      // Local structures are trimmed only when the view model reports a deleted entry. This keeps
      // the adapter and itemStore aligned with its data.
      if (this.viewModel.deleteItem(position) != null) {
         // The info is read before removal, because removing an entry shifts every later index
         // down by one.
         ItemInfo info = this.itemStore.getInfo(position);
         this.itemStore.remove(position);
         this.historyAdapter.removeAt(position);
         // When the removed row carried a header, the row above is notified so that it and its
         // decoration are redrawn.
         if (info.isHeader()) {
            this.historyAdapter.notifyItemChanged(position - 1, 1);
         }

      }
   }

   public final void saveState() {
      if (this.historyList != null && this.historyList.getLayoutManager() != null) {
         // The cache entry is stored under the same key that restoreState and onHistoryLoaded
         // read, with a ttl of 180.
         BundleCache.Editor editor = BundleCache
                 .builder().key("HISTORY_CACHE")
               .ttl(180).put("query", this.searchBox.getText().toString());
         RecyclerView.LayoutManager layout = (LinearLayoutManager) this.historyList.getLayoutManager();
         // This is the first attached child, which may be partly scrolled off the top. A top of
         // -30 px is saved as offset -30, and scrollToPositionWithOffset later restores the same
         // partial scroll.
         View topView = layout.getChildAt(0);
         if (topView != null) {
            editor.put("scrollY", ((ViewGroup) this.historyList.getParent()).getScrollY()).put("position", layout.getPosition(topView)).put("offset", topView.getTop());
         }

         editor.save();
      }

   }

   /**
    * Swaps the bar between two groups: selection mode shows select-all and delete and hides sort
    * and clear, and leaving the mode reverses this.
    */
   public final void updateActions(boolean isSelectMode) {
      this.selectModeAction.setTitle(this.getString(isSelectMode ? via.mod.R.string.fw : via.mod.R.string.x));
      this.selectAllAction.setHidden(!isSelectMode);
      this.deleteAction.setHidden(!isSelectMode);
      this.sortAction.setHidden(isSelectMode);
      this.clearAction.setHidden(isSelectMode);
      this.actionBar.setVisibleActions(this.selectModeAction, this.selectAllAction, this.deleteAction, this.sortAction, this.clearAction);
   }

   private void onHistoryLoaded(List<Bookmark> items) {
      boolean isEmpty = items.isEmpty();
      // Clear and select-mode state follow only unfiltered results, so a search that returns
      // nothing leaves them untouched.
      if (this.searchBox.getText().length() == 0) {
         this.clearAction.setEnabled(isEmpty);
         this.selectModeAction.setEnabled(isEmpty);
         this.actionBar.setVisibleActions(this.clearAction, this.selectModeAction);
      }

      this.emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
      // Entry times are multiplied by 1000 before itemStore groups rows, so a time of 60 becomes
      // 60000. The store is updated before the adapter so the decoration sees new info when rows
      // rebind.
      this.itemStore.update(items, item -> item.getTime() * 1000L);
      this.historyAdapter.setItems(items);
      if (this.selection.isActive()) {
         // The title switches when the selected count equals the new list size, e.g. 5 of 5 rows
         // selected.
         this.selectAllAction.setTitle(this.getString(this.selection.getCount() == items.size() ? via.mod.R.string.cv : via.mod.R.string.qk));
         this.actionBar.showAction(this.selectAllAction);
      }

      // Restores the list position saved by saveState() once the first data arrives.
      if (!this.historyLoaded) {
         // The flag is set first, so later deliveries skip the restore and onQueryChanged starts
         // forwarding queries.
         this.historyLoaded = true;
         Bundle state = BundleCache.getInstance().get("HISTORY_CACHE");
         if (state != null && this.historyList != null && this.historyList.getLayoutManager() != null) {
            int position = state.getInt("position", 0);
            int offset = state.getInt("offset", 0);
            ((LinearLayoutManager) this.historyList.getLayoutManager()).scrollToPositionWithOffset(position, offset);
         }
      }

   }

   private void onModeChanged(Integer viewType) {
      // The back callback is active only while the mode value equals 2.
      this.backCallback.setEnabled(viewType.intValue() == 2);
   }

   private void onRefresh() {
      // Resets the wrapper's view type to 0 before asking the view model to reload.
      this.wrapperAdapter.setViewType(0);
      this.viewModel.refresh();
   }

   private void onLayoutToggled(Boolean layout) {
      // true selects pull mode 1 and view type 1; false selects mode 2 and view type 2.
      this.pullRefresh.setMode(layout.booleanValue() ? 1 : 2);
      this.wrapperAdapter.setViewType(!layout.booleanValue() ? 2 : 1);
   }

   private void onItemClick(@NonNull View view, int position) {
      if (this.selection.isActive()) {
         this.selection.toggle(position);
         // The new Boolean state is sent as a payload, so onBindWithPayloads updates only the
         // checkbox.
         this.historyAdapter.notifyItemChanged(position, this.selection.isSelected(position));
      } else {
         // Outside selection mode, a tap opens the entry with mode 0.
         this.viewModel.openItem(position, 0);
      }

   }

   private boolean onItemLongClick(@NonNull View view, int position) {
      if (this.selection.isActive()) {
         // In selection mode, a long press starts swipe selection from this row instead of opening
         // a menu.
         this.swipeHelper.setSelected(true, position);
         return true;
      } else {
         Context context = view.getContext();
         // The order of these five labels must match onMenuItem's switch: 0 and 1 open, 2 removes,
         // 3 shows info and 4 shares.
         String[] items = new String[]{this.getString(via.mod.R.string.a_), this.getString(via.mod.R.string.aa), this.getString(via.mod.R.string.s), this.getString(via.mod.R.string.n), this.getString(via.mod.R.string.am)};
         DialogBuilder.create(context)
               .setItems(items, (parent, v, which, id) -> onMenuItem(position, parent, v, which, id))
               .showAt(view);
         return true;
      }
   }

   private void onQueryChanged(@NonNull CharSequence query) {
      // Queries before the first load are ignored. Each search leaves selection mode, because the
      // selected positions no longer match the filtered rows.
      if (this.historyLoaded) {
         this.viewModel.search(query.toString());
         this.selection.setActive(false);
      }

   }

   private void onActionClick(@NonNull View view, @NonNull ActionBar.Action action) {
      int id = action.getId();
      if (id == via.mod.R.id.dx) {
         this.onDeleteAll();
      } else if (id == via.mod.R.id.e7) {
         this.viewModel.sort();
      } else if (id == via.mod.R.id.dz) {
         this.onDeleteSelected();
      } else if (id == via.mod.R.id.e0) {
         this.selection.setActive(!this.selection.isActive());
      } else if (id == via.mod.R.id.e6) {
         // Toggles between all and none: with 10 rows and 10 selected, the range [0,10) is
         // deselected, while 7 selected selects all 10. An empty list returns before touching the
         // selection.
         int count = this.historyAdapter.getItemCount();
         if (count == 0) {
            return;
         }

         if (0 + count == this.selection.getCount()) {
            this.selection.deselectRange(0, count);
         } else {
            this.selection.selectRange(0, count);
         }

         // Rebinds the whole range so every checkbox reflects the new selection.
         this.historyAdapter.notifyRangeChanged(0, 0 + count);
      }

   }

   private void onMenuItem(int position, @Nullable AdapterView<?> parent, @NonNull View view, int which, long id) {
      // A position of -1 means no row, so the choice is ignored.
      if (position != -1) {
         switch(which) {
         case 0:
         case 1:
            // which 1 opens the entry with mode 1, and which 0 opens it with mode 2.
            boolean isWorkspace = which == 1;
            this.viewModel.openItem(position, isWorkspace ? 1 : 2);
            return;
         case 2:
            this.removeItem(position);
            return;
         case 3:
            UiUtils.showInfo(this.requireContext(), this.viewModel.getItemAt(position), via.mod.R.string.w6);
            return;
         case 4:
            ShareUtils.shareItem(this.requireContext(), this.viewModel.getItemAt(position));
            return;
         }
      }

   }

   public final void onDeleteAll() {
      // With a query, every visible row is queued for deletion. Without one, the view model's
      // grouped options are fetched and shown in a dialog.
      if (this.searchBox.getText().length() > 0) {
         int count = this.historyAdapter.getItemCount();
         int[] indices = new int[count];

         // Indices run in descending order, so count 3 gives [2,1,0]. Removing them one by one in
         // deleteItems then never shifts a row still waiting to be removed.
         for (int i = 0; i < count; ++i) {
            indices[i] = count - 1 - i;
         }

         this.confirmDelete(indices);
      } else {
         this.viewModel.getSortOptions()
               .to(LifecycleTransformer.bindTo(this.getViewLifecycleOwner()))
               .subscribe(this::showSortDialog, timber.log.Timber::d);
      }
   }

   public final void onDeleteSelected() {
      // Does nothing outside selection mode or with nothing selected.
      if (this.selection.isActive() && this.selection.getCount() > 0) {
         this.confirmDelete(this.selection.getSelectedIndices(true));
      }
   }

   public final void confirmDelete(int[] indices) {
      if (indices != null && indices.length != 0) {
         String message;
         // One index produces a message naming that row's title, and several produce a message
         // with the count. Deletion happens only from the neutral button.
         if (indices.length == 1) {
            message = this.getString(via.mod.R.string.ey, this.historyAdapter.getItem(indices[0]).getTitle());
         } else {
            message = this.getString(via.mod.R.string.ez, indices.length);
         }

         DialogBuilder.create(this.requireContext())
               .setTitle(via.mod.R.string.s)
               .setMessage(message)
               .setNeutralButton(android.R.string.ok, (view, dialog) -> deleteItems(indices, view, dialog))
               .setPositiveButton(android.R.string.cancel, null)
               .show();
      }
   }

   private void deleteItems(@NonNull int[] indices, View view, DialogBuilder.Result dialog) {
      // Tells the view model whether the indices refer to filtered search results or the full
      // list.
      boolean isFiltered = this.searchBox.getText().length() > 0;
      if (this.viewModel.deleteSelected(indices, isFiltered)) {
         // Rows are removed in array order, which relies on the descending order the callers
         // build. Adapter and itemStore are trimmed together to stay aligned.
         for (int index : indices) {
            this.historyAdapter.removeAt(index);
            this.itemStore.remove(index);
         }
      }

      // Selection mode ends whether or not the view model reported success.
      this.selection.setActive(false);
   }

   /**
    * Each element of dates is a Pair whose first is a Long and whose second is an Integer.
    */
   private void showSortDialog(List dates) {
      List<DialogBuilder.ListItem> items = new ArrayList<>();
      String[] labels = new String[]{this.getString(via.mod.R.string.kr), this.getString(via.mod.R.string.wf), this.getString(via.mod.R.string.wg), this.getString(via.mod.R.string.ks), this.getString(via.mod.R.string.bp)};
      int total = dates.size();
      int lastGroup = 0;

      // An entry is added for each index whose value is non-zero and differs from the last value
      // kept. For values [0,3,3,5], entries are made at i=1 (3) and i=3 (5), each labelled with
      // labels[i] and its value.
      for (int i = 0; i < total; ++i) {
         if (((Integer) ((androidx.core.util.Pair) dates.get(i)).second).intValue() != 0 && ((Integer) ((androidx.core.util.Pair) dates.get(i)).second).intValue() != lastGroup) {
            lastGroup = (Integer) ((androidx.core.util.Pair) dates.get(i)).second;
            items.add(new DialogBuilder.ListItem(i, this.getString(via.mod.R.string.fc, new Object[]{labels[i], lastGroup})));
         }
      }

      // The list is reversed so later indices appear first, and each ListItem keeps its original i
      // so a choice can be mapped back to dates.
      Collections.reverse(items);
      DialogBuilder.create(this.requireContext())
            .setTitle(via.mod.R.string.ex)
            .setItems(items, (parent, view, which, id) -> showItemMenu(items, dates, parent, view, which, id))
            .showAt(this.actionBar.getActionView(via.mod.R.id.dx));
   }

   /**
    * A second confirmation shows the chosen entry's secondary text and is anchored, like the first
    * dialog, to the clear action's view.
    */
   private void showItemMenu(List<DialogBuilder.ListItem> items, List dates, AdapterView<?> parent, View view, int which, long id) {
      DialogBuilder.create(this.requireContext())
            .setTitle(via.mod.R.string.ex)
            .setMessage(items.get(which).getText2())
            .setNeutralButton(android.R.string.ok, (buttonView, dialog) -> deleteItemAt(dates, items, which, buttonView, dialog))
            .setPositiveButton(android.R.string.cancel, null)
            .showAt(this.actionBar.getActionView(via.mod.R.id.dx));
   }

   private void deleteItemAt(List dates, List<DialogBuilder.ListItem> items, int which, View view, DialogBuilder.Result dialog) {
      // which indexes the reversed items, and getIndex maps it back to the position in dates. The
      // pair's Long first value is what deleteById receives.
      long time = (Long) ((androidx.core.util.Pair) dates.get(items.get(which).getIndex())).first;
      this.viewModel.deleteById(time);
   }

   public final void bindSelection() {
      this.selection.addListener(new Selection.Listener() {
         @Override
         public void onCountChanged(int count) {
            // count > 0 keeps an empty list with zero selected from counting as all selected.
            boolean allSelected = count > 0 && HistoryFragment.this.historyAdapter.getItemCount() == count;
            HistoryFragment.this.selectAllAction.setTitle(HistoryFragment.this.getString(allSelected ? via.mod.R.string.cv : via.mod.R.string.qk));
            HistoryFragment.this.deleteAction.setEnabled(count <= 0);
            HistoryFragment.this.deleteAction.setHighlighted(count > 0);
            // With zero selected, the plain title is used; otherwise the title is formatted with
            // the current count.
            HistoryFragment.this.deleteAction.setTitle(count == 0 ? HistoryFragment.this.getString(via.mod.R.string.s) : HistoryFragment.this.getString(via.mod.R.string.ew, count));
            HistoryFragment.this.actionBar.setVisibleActions(HistoryFragment.this.selectAllAction, HistoryFragment.this.deleteAction);
         }

         @Override
         public void onModeChanged(boolean active) {
            // Every row is rebound so checkboxes appear or disappear with the mode.
            HistoryFragment.this.historyAdapter.notifyAllChanged();
            HistoryFragment.this.updateActions(active);
            if (active) {
               // On entering the mode, the count-driven titles are refreshed at once, because the
               // count itself may not change.
               this.onCountChanged(HistoryFragment.this.selection.getCount());
            }

         }
      });
   }
}
