/*
 * Shows a menu in a RecyclerView, built from the fragment arguments url, title and flag together
 * with the mode and loaded fields. A MultiTypeAdapter draws four row types: a title row, clickable
 * entries, a rate row and a zoom row. Row clicks go through handleAction, which maps entry ids 1
 * to 8 onto Listener calls or an internal reload. Rate and zoom choices are written to AppSettings
 * and reported through onDataChanged. createContent must create the RecyclerView before
 * onViewCreated attaches the adapter and builds the first list, and every rebuild is diffed
 * against the current items.
 */
package app.translate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;

import app.webutil.UrlUtils;
import lib.kit.ui.adapter.MultiTypeAdapter;
import lib.common.ui.model.MenuEntry;
import lib.common.ui.util.FocusUtils;
import lib.common.ui.builder.ViewBuilder;

import app.core.SettingsProvider;
import app.ui.picker.rows.ClickableRowAdapter;
import app.ui.picker.rows.OnRowClickListener;
import app.ui.picker.rows.OnRowLongClickListener;
import app.web.PrefsHolder;
import app.main.web.translate.items.ActionItem;
import app.main.web.translate.items.ClickableItem;
import app.main.web.translate.items.CloseItem;
import app.main.web.translate.items.DiffCallback;
import app.main.web.translate.items.ExpandableItem;
import app.main.web.translate.items.HeaderItem;
import app.main.web.translate.items.TitleItem;
import app.main.web.translate.items.ToggleItem;
import app.url.util.ScrollUtils;
import app.browser.core.settings.SearchSettings;
import app.main.data.page.HtmlUtils;
import app.browser.data.prefs.AppSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import via.mod.R;

public class MenuListFragment extends GravityFragment {

    /**
     * Only action 8 sets this, and it is never reset here. Once set, mode 3 shows action entries
     * instead of the setting rows.
     */
    public boolean loaded;
    public Listener mListener;
    public RecyclerView mRecyclerView;
    /**
     * Mode 0 omits entry 7. Mode 3 shows the setting rows until loaded and gives entry 7 a
     * different label.
     */
    public int mode;

    public MultiTypeAdapter adapter;
    public AppSettings preferences;

    /**
     * Static entry point used by the CloseItem callbacks to reach handleAction.
     */
    public static void dispatchAction(MenuListFragment menuListFragment, int i2) {
        menuListFragment.handleAction(i2);
    }

    private void configureRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        ScrollUtils.attach(recyclerView);
    }

    private void onMenuItemClick(View view, int i2, MenuEntry entry) {
        handleAction(entry.getId());
    }

    /**
     * Only entry 8 reacts to a long press: it calls onClose and consumes the event. Other entries
     * return false.
     */
    private boolean onMenuItemLongClick(View view, int i2, MenuEntry entry) {
        if (8 == entry.getId()) {
            if (this.mListener != null) {
                this.mListener.onClose();
            }
            return true;
        }
        return false;
    }

    /**
     * Saves the new rate and tells the listener, but does not rebuild the list.
     */
    private void applyRate(int i2) {
        this.preferences.setRate(i2);
        notifyDataChanged();
    }

    private void applyZoom(int i2) {
        this.preferences.setZoom(i2);
        notifyDataChanged();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Preferences must be loaded before refreshItems, because buildItems reads the note, the
        // title text and the zoom levels from them.
        this.preferences = SettingsProvider.get();
        // Starting empty means the first diff inserts every row.
        this.adapter = new MultiTypeAdapter(Collections.<Object>emptyList());
        CloseItem closeItem = new CloseItem();
        // Primary maps to action 5 (onSkipForward) and secondary to action 6 (onSave).
        closeItem.setListener(new CloseItem.Listener() {
            @Override
            public void onPrimary() {
                MenuListFragment.dispatchAction(MenuListFragment.this, 5);
            }

            @Override
            public void onSecondary() {
                MenuListFragment.dispatchAction(MenuListFragment.this, 6);
            }
        });
        this.adapter.register(TitleItem.class, closeItem);
        ClickableRowAdapter clickableItem = new ClickableItem();
        clickableItem.setClickListener((OnRowClickListener<MenuEntry>) (rowView, position, entry) -> onMenuItemClick(rowView, position, entry));
        clickableItem.setLongClickListener((OnRowLongClickListener<MenuEntry>) (rowView, position, entry) -> onMenuItemLongClick(rowView, position, entry));
        this.adapter.register(MenuEntry.class, clickableItem);
        ExpandableItem expandableItem = new ExpandableItem();
        expandableItem.setListener(i2 -> applyRate(i2));
        this.adapter.register(HeaderItem.class, expandableItem);
        ToggleItem toggleItem = new ToggleItem();
        // Zoom options are read once here, so later changes to the levels do not reach this row
        // until the view is recreated.
        toggleItem.setOptions(this.preferences.getZoomLevels());
        toggleItem.setListener(i2 -> applyZoom(i2));
        this.adapter.register(ActionItem.class, toggleItem);
        this.mRecyclerView.setAdapter(this.adapter);
        refreshItems();
        FocusUtils.makeFocusable(this.mRecyclerView);
    }

    @Override
    public View createContent(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        this.mRecyclerView = new ViewBuilder<>(new RecyclerView(requireContext()), new FrameLayout.LayoutParams(-1, -2)).apply(recyclerView -> configureRecyclerView(recyclerView)).build();
        return this.mRecyclerView;
    }

    /**
     * Missing arguments behave like an empty Bundle: url and title are null and flag is 0. Bit 1
     * of flag adds entry 1 and is passed to the title row. Bit 2 picks the rc or rb label for
     * entry 3. z4 marks a non-http url that is a local page.
     */
    public final List<Object> buildItems() {
        Bundle bundle;
        if (getArguments() == null) {
            bundle = new Bundle();
        } else {
            bundle = getArguments();
        }
        String string = bundle.getString("url");
        String string2 = bundle.getString("title");
        int i2 = bundle.getInt("flag");
        boolean z = true;
        boolean z2 = (i2 & 1) != 0;
        boolean z3 = (i2 & 2) != 0;
        boolean z4 = false;
        boolean hasHttpScheme = UrlUtils.hasHttpScheme(string);
        if (!hasHttpScheme && HtmlUtils.isLocalPage(requireContext(), string)) {
            z4 = true;
        }
        ArrayList arrayList = new ArrayList();
        arrayList.add(new TitleItem(string, string2, z2));
        // In mode 3, until entry 8 has been chosen, the setting rows replace the action entries.
        if (this.loaded || this.mode != 3) {
            z = false;
        }
        // For example, in mode 3 with loaded false, the list is title, ActionItem, HeaderItem,
        // entry 7 and entry 8. In mode 1 with an http url and flag 1, the list is title, 1, 2, 3,
        // possibly 4, and 7.
        if (z) {
            arrayList.add(new ActionItem(this.preferences.getNote()));
            arrayList.add(new HeaderItem(this.preferences.getTitleText()));
        } else {
            if (z2) {
                arrayList.add(new MenuEntry(1, Y0(R.string.xl)));
            }
            if (hasHttpScheme) {
                arrayList.add(new MenuEntry(2, Y0(R.string.as)));
            }
            arrayList.add(new MenuEntry(3, Y0(z3 ? R.string.rc : R.string.rb)));
            // Entry 4 needs the setting enabled, a non-empty http url that is not a local page, no
            // match in SearchSettings, and permission from the site rules.
            if (SettingsProvider.get().getSettings().isEnabled() && !z4 && string != null && !string.isEmpty()) {
                boolean z5 = true;
                if (!hasHttpScheme || SearchSettings.getInstance().contains(string) || !PrefsHolder.getDefaultPrefs().getSiteRules().isAllowed(string)) {
                    z5 = false;
                }
                if (z5) {
                    arrayList.add(new MenuEntry(4, Y0(R.string.xn) ));
                }
            }
        }
        int i3 = this.mode;
        if (i3 != 0) {
            arrayList.add(new MenuEntry(7, Y0(i3 == 3 ? R.string.j2 : R.string.r5) ));
        }
        if (z) {
            arrayList.add(new MenuEntry(8, Y0(R.string.ma)));
        }
        return arrayList;
    }

    public final void refreshItems() {
        // Before the fragment is added, nothing is built. onViewCreated builds the list later.
        if (!isAdded()) {
            return;
        }
        submitItems(buildItems());
    }

    public final void handleAction(int i2) {
        Listener listener = this.mListener;
        if (listener == null) {
            return;
        }
        switch (i2) {
            case 1:
                listener.onSkipBack();
                return;
            case 2:
                listener.onOpen();
                return;
            case 3:
                listener.onRetry();
                return;
            case 4:
                listener.onCancel();
                return;
            case 5:
                listener.onSkipForward();
                return;
            case 6:
                listener.onSave();
                return;
            case 7:
                // Passes false in mode 3 and true in any other mode.
                listener.onVisibilityChanged(this.mode != 3);
                return;
            case 8:
                // Rebuilding after setting loaded replaces the setting rows with the action
                // entries and removes entry 8.
                this.loaded = true;
                refreshItems();
                return;
            default:
                return;
        }
    }

    public final void notifyDataChanged() {
        Listener listener = this.mListener;
        if (listener != null) {
            listener.onDataChanged();
        }
    }

    public void setListener(Listener listener) {
        this.mListener = listener;
    }

    public void setMode(int i2) {
        // Setting the same mode again skips the rebuild.
        if (this.mode == i2) {
            return;
        }
        this.mode = i2;
        refreshItems();
    }

    public final void submitItems(List<Object> list) {
        // The diff compares the adapter's old items with the new list before they are swapped in.
        // The updates are then dispatched, so the animations match the change.
        DiffUtil.DiffResult a2 = DiffUtil.calculateDiff(new DiffCallback(this.adapter.getItems(), list));
        this.adapter.setItems(list);
        a2.dispatchUpdatesTo(this.adapter);
    }

    public interface Listener {
        void onSkipForward();

        void onSkipBack();

        void onCancel();

        void onVisibilityChanged(boolean z);

        void onOpen();

        void onSave();

        void onClose();

        void onDataChanged();

        void onRetry();
    }
}
