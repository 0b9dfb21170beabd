/*
 * Lists stored tab records from the presenter, newest first, with date section dividers, and lets
 * the user reopen, close, copy, share or clear them. Repository calls run on the io scheduler and
 * their results arrive on the main thread, bound to the view lifecycle. onCreateView builds the
 * views and actions, and onViewCreated wires the adapter and decorations and then calls loadTabs.
 * Reopened tab ids gather in tabs and selectedTab, and F1 hands them back as the restore_tabs
 * fragment result.
 */
package app.web;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.SettingsProvider;
import app.data.tabs.TabRecord;
import app.data.tabs.TabRepository;
import app.graphics.DrawableUtils;
import app.settings.OptionsFragment;
import app.core.ui.base.BaseFragment2;
import app.browser.common.rx.LifecycleTransformer;
import app.url.section.DateSectionLabeler;
import app.url.section.SectionTracker;
import app.url.util.FaviconUtils;
import app.url.util.HintUtils;
import app.url.util.ScrollUtils;
import app.url.util.ShareUtils;

import logging.core.Logger;

import io.reactivex.rxjava3.core.Single;

import app.webutil.UrlUtils;
import lib.common.ui.builder.ViewBuilder;
import app.dialog.DialogBuilder;
import toolkit.lib.ui.list.ItemAdapter;
import toolkit.lib.ui.list.ItemViewHolder;
import toolkit.lib.ui.list.SimpleItemAdapter;
import toolkit.lib.ui.list.TwoLineItem;
import toolkit.lib.ui.list.decoration.SectionDividerDecoration;
import toolkit.lib.ui.util.DrawableTinter;
import lib.kit.ui.util.FragmentLauncher;
import lib.ui.util.StringUtils;
import lib.common.ui.util.ThemeUtils;
import lib.kit.ui.util.UiUtils;
import lib.kit.ui.widget.ActionBarView;
import lib.ui.kit.bar.TitleBar;

import via.mod.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TabsFragment extends BaseFragment2 {

    /**
     * Ids chosen for reopening, in order, with no duplicates: selectTab checks contains first and
     * the menu removes before adding.
     */
    public final List<String> tabs = new ArrayList<>();
    /**
     * Id of the tab to show after restoring; it stays null when no tab was opened directly.
     */
    public String selectedTab = null;
    /**
     * Section data kept parallel to the adapter's list, so every removal must update both at the
     * same position.
     */
    public final SectionTracker tabStore = new SectionTracker();

    public ItemAdapter<TabRecord> adapter;
    public Drawable defaultIcon;
    public TabRepository presenter;

    public View emptyView;
    public RecyclerView recyclerView;
    public ActionBarView actionBar;

    public ActionBarView.Action clearItem;
    public ActionBarView.Action settingsItem;

    /**
     * Starts false, matching the initial state where emptyView is GONE and the list is visible.
     */
    public boolean emptyShown;


    /**
     * Calls super first, then injects this fragment's dependencies through SettingsProvider.
     */
    @Override
    public void A1(Bundle b) {
        super.A1(b);
        SettingsProvider.get(requireContext()).inject(this);
    }

    /**
     * presenter must be set by the time the callable runs on the io thread. Errors are only
     * logged, so a failed read leaves the list unchanged.
     */
    public final void loadTabs() {
        Single.fromCallable(this::fetchTabs)
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(LifecycleTransformer.from(getViewLifecycleOwner()))
                .subscribe(this::showTabs, Logger::logError);
    }

    /**
     * Sorts in place, and tabStore gets the same list, so section item i matches adapter row i for
     * the divider decoration.
     */
    private void showTabs(List<TabRecord> tabs) {
        // newest first
        Collections.sort(tabs, (l, r) -> Long.compare(r.getTimestamp(), l.getTimestamp()));
        tabStore.setItems(tabs, TabRecord::getTimestamp);
        adapter.setItems(tabs);
        adapter.notifyDataSetChanged();
        // An empty result shows the empty view and disables the clear action.
        setEmptyState(tabs.isEmpty());
    }

    /**
     * Returns early when the state is unchanged. For example, a first load with 0 tabs flips
     * emptyShown from false to true and hides the list.
     */
    public final void setEmptyState(boolean empty) {
        if (empty == emptyShown) return;
        if (empty) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        emptyShown = empty;
        updateActionsVisibility(empty);
    }

    /**
     * The change only shows after updateAction.
     */
    public final void updateActionsVisibility(boolean empty) {
        clearItem.setDisabled(empty);
        actionBar.updateAction(clearItem);
    }

    private List<TabRecord> fetchTabs() {
        return presenter.getAll();
    }

    @Override
    public void onViewCreated(View view, Bundle b) {
        super.onViewCreated(view, b);

        actionBar.setOnActionClickListener(this::onActionClick);

        // tint the fallback icon shown when a tab has no favicon
        DrawableTinter.tint(
                defaultIcon = DrawableUtils.createIcon(requireContext(), R.drawable.c8, via.mod.R.string.tc),
                ThemeUtils.resolveColor(view.getContext(), R.attr.a8));
        ScrollUtils.setupScrollbars(recyclerView);
        ScrollUtils.setupFastScroll(recyclerView);

        // The labeler groups items into sections by the timestamps given in showTabs.
        tabStore.setLabeler(new DateSectionLabeler(requireContext()));
        // The decoration looks up sections in tabStore by adapter position, which is why the two
        // lists must stay aligned.
        SectionDividerDecoration dividerItemDecoration = new SectionDividerDecoration(requireContext(), tabStore::getItem);
        dividerItemDecoration.setColor(ThemeUtils.resolveColor(requireContext(), R.attr.i));
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));

        (adapter = new SimpleItemAdapter<TabRecord>(TwoLineItem.layout(), new ArrayList<>()) {

            @Override
            public void onItemViewCreated(View v) {
                ScrollUtils.styleSecondaryText((TextView) v.findViewById(TwoLineItem.subtitle));
            }

            @Override
            public void onBindItem(ItemViewHolder h, TabRecord item, int position) {
                ImageView icon = (ImageView) h.findView(TwoLineItem.icon);

                // With no favicon URI, the tinted defaultIcon from above is shown instead.
                Uri url = FaviconUtils.getFaviconUri(requireContext(), item.getUrl());
                if (url == null) {
                    icon.setImageDrawable(defaultIcon);
                } else {
                    icon.setImageURI(url);
                }

                // Titles are cut to 256 characters, and an empty one falls back to a string
                // resource.
                String title = StringUtils.truncate(item.getTitle(), 256);
                if (StringUtils.isEmpty(title)) {
                    title = Y0(R.string.wx);
                }
                h.setText(TwoLineItem.title, title);
                h.setText(TwoLineItem.subtitle, UrlUtils.toDisplayUrl(item.getUrl()));
                // The tab-list option (OptionsFragment): 1 shows the title alone, 2 the address alone.
                int style = SettingsProvider.get().getChoiceOption();
                if (style == 2) h.setText(TwoLineItem.title, UrlUtils.toDisplayUrl(item.getUrl()));
                // The subtitle is visible only for style 0; any other value hides it.
                h.findView(TwoLineItem.subtitle).setVisibility(style == 0 ? View.VISIBLE : View.GONE);
            }
        }).setOnItemClickListener(this::selectTab);
        adapter.setOnItemLongClickListener(this::showTabMenu);
        recyclerView.setAdapter(adapter);

        loadTabs();
    }

    @Override
    public View onCreateView(LayoutInflater i, ViewGroup c) {
        LinearLayout root = new ViewBuilder<>(
                new LinearLayout(requireContext()),
                new FrameLayout.LayoutParams(-1, -1))
                .apply(v -> v.setOrientation(LinearLayout.VERTICAL)).build();

        // The list and the empty view both take weight 1 with height 0. Only one is visible at a
        // time, so it fills the space above the action bar.
        recyclerView = new ViewBuilder<>(new RecyclerView(requireContext()), new LinearLayout.LayoutParams(-1, 0))
                .weight(1f)
                .apply(v -> {
                    v.setLayoutManager(new LinearLayoutManager(v.getContext()));
                    v.setHasFixedSize(true);
                    v.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
                    ScrollUtils.setupScrollbars(v);
                }).build();

        emptyView = ScrollUtils.createEmptyView(requireContext());
        {
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    0);
            p.weight = 1f;
            emptyView.setLayoutParams(p);
        }
        // Hidden at first, to agree with emptyShown being false.
        emptyView.setVisibility(View.GONE);

        // Full width with wrap-content height, pinned to the bottom. setupActions runs here, so
        // clearItem and settingsItem exist before onViewCreated uses them.
        actionBar = new ViewBuilder<>(
                new ActionBarView(requireContext()),
                new FrameLayout.LayoutParams(-1, -2))
                .gravity(Gravity.BOTTOM)
                .apply(this::setupActions).build();

        root.addView(recyclerView);
        root.addView(emptyView);
        root.addView(actionBar);
        return root;
    }

    private void setupActions(ActionBarView actions) {
        // The ids given here are the ones onActionClick matches on.
        clearItem = new ActionBarView.Action(R.id.dz, Y0(R.string.t));
        clearItem.setHighlighted(true);
        clearItem.setDisabled(false);

        settingsItem = new ActionBarView.Action(R.id.e3, Y0(R.string.m_));

        actions.addAction(settingsItem);
        actions.addEndAction(clearItem);
    }

    @Override
    public void setupToolbar(TitleBar popup) {
        super.setupToolbar(popup);
        HintUtils.setTitle(popup, Y0(R.string.oz));
    }

    @Override
    public void F1() {
        // hand the reopened tabs and the selected one back to the caller
        if (!tabs.isEmpty()) {
            // The array keeps the order of choice. selected may be null if only the menu's first
            // option was used.
            String[] urls = tabs.toArray(new String[0]);
            Bundle b = new Bundle();
            b.putStringArray("tabs", urls);
            b.putString("selected", selectedTab);
            getParentFragmentManager().setFragmentResult("restore_tabs", b);
        }
        // super.F1 runs after the result is set, whether or not there was one.
        super.F1();
    }

    private void selectTab(View v, int pos) {
        TabRecord tab = adapter.getItem(pos);
        // Tapping an id that is already listed keeps its position and only updates selectedTab.
        if (!tabs.contains(tab.getId())) {
            tabs.add(tab.getId());
        }

        selectedTab = tab.getId();
        // Leaves the fragment, which leads to F1 handing the result back.
        requireActivity().onBackPressed();
    }

    /**
     * Menu index ii maps directly to the cases in onTabMenuItem. Returning true consumes the long
     * click.
     */
    private boolean showTabMenu(View v, final int pos) {
        DialogBuilder
                .create(v.getContext())
                .setItems(new String[]{
                                Y0(R.string.a_),
                                Y0(R.string.aa),
                                Y0(R.string.s),
                                Y0(R.string.n),
                                Y0(R.string.am)
                        },
                        (p, vv, ii, id) -> onTabMenuItem(pos, p, vv, ii, id))
                .showAt(v);
        return true;
    }

    /**
     * pos is the row long-pressed when the menu opened.
     */
    private void onTabMenuItem(int pos, AdapterView p, View vv, int ii, long id) {
        TabRecord tab = adapter.getItem(pos);
        switch (ii) {
            case 0:
            case 1: {
                // Removing before adding moves an already chosen id to the end. For example, [a,
                // b] with a chosen becomes [b, a].
                tabs.remove(tab.getId());
                tabs.add(tab.getId());
                if (ii == 1) {
                    selectedTab = tab.getId();
                    requireActivity().onBackPressed();
                } else {
                    UiUtils.toast(requireContext(), R.string.ne);
                }
                return;
            }
            case 2: {
                // Deletion runs on the io thread, and onTabClosed updates the views only if it
                // succeeded.
                Single.fromCallable(() -> closeTab(tab))
                        .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                        .to(LifecycleTransformer.from(getViewLifecycleOwner()))
                        .subscribe(ok -> onTabClosed(pos, ok), Logger::logError);
                return;
            }
            case 3: {
                UiUtils.copyText(requireContext(), tab.getUrl(), R.string.w6);
                return;
            }
            case 4: {
                ShareUtils.share(requireContext(), tab.getUrl());
            }
        }
    }

    private Boolean closeTab(TabRecord tab) {
        return presenter.remove(tab.getId());
    }

    /**
     * A false result leaves the list untouched.
     */
    private void onTabClosed(int pos, Boolean ok) {
        if (ok) {
            // The section item is read before removal because isSectionEnd is needed after it is
            // gone.
            toolkit.lib.ui.list.SectionItem item = tabStore.getItem(pos);
            tabStore.remove(pos);
            adapter.removeItem(pos);
            if (item.isSectionEnd()) {
                // The row above is notified so that it is rebound to its new section position.
                adapter.notifyItemChanged(pos - 1, false);
            }
            // Closing the last tab switches to the empty state.
            setEmptyState(adapter.getItemCount() == 0);
        }
    }

    private void onActionClick(View v, ActionBarView.Action item) {
        int id = item.getId();
        if (id == R.id.dz) {
            showClearDialog();
        } else if (id == R.id.e3) {
            FragmentLauncher.launch(this, OptionsFragment.class);
        }
    }

    public final void showClearDialog() {
        // The list is cleared only after the user confirms.
        UiUtils.confirm(requireContext(), R.string.t, R.string.fk, (v, r) -> confirmClear(v, r));
    }

    private void confirmClear(View v, DialogBuilder.Result result) {
        // Runs presenter.clear on the io thread and reloads on the main thread.
        Single.fromCallable(this::clearTabs)
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(LifecycleTransformer.from(getViewLifecycleOwner()))
                .subscribe(this::reloadAfterClear, Logger::logError);
    }

    private Boolean clearTabs() {
        return presenter.clear();
    }

    private void reloadAfterClear(Boolean s) {
        // A successful clear reloads, which shows the empty state. A false result leaves the list
        // as it was.
        if (s) {
            loadTabs();
        }
    }
}
