/*
 * Shows a settings list made of one header row and up to two switch rows, each built from the
 * current SettingsState in AppSettings. Rows are rendered by binders registered per item class,
 * and the list is applied through a DiffUtil pass. Tapping the header opens LinkedScreenFragment;
 * tapping a switch flips the matching flag, writes the state back and refreshes that row. The
 * numeric ids given to items in buildItems are the values that toggleItem and openLinkedScreen
 * switch on.
 */
package app.settings;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;

import lib.widget.kit.adapter.ItemAdapter;
import lib.ui.kit.item.HeaderBinder;
import lib.ui.kit.item.HeaderItem;
import lib.kit.ui.item.ItemBinder;
import common.lib.ui.item.ItemListener;
import core.kit.ui.items.ListDiffCallback;
import common.lib.ui.item.SwitchBinder;
import lib.ui.kit.item.SwitchItem;
import core.kit.ui.util.NavUtils;
import lib.kit.ui.util.UiUtils;
import lib.support.ui.toolbar.ToolbarBuilder;

import app.url.util.CompatUtils;
import app.url.util.HintUtils;

import app.core.SettingsProvider;
import app.browser.common.base.BaseFragment;
import app.browser.data.prefs.AppSettings;
import app.main.data.prefs.SettingsState;
import app.main.linked.LinkedScreenFragment;

import via.mod.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SettingsListFragment extends BaseFragment {
    public AppSettings settingsStore;
    public ItemAdapter adapter;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.settingsStore = SettingsProvider.getSettings();
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Starts empty, so the first updateItems diff inserts every row.
        this.adapter = new ItemAdapter(Collections.emptyList());

        ItemBinder headerBinder = new HeaderBinder();
        // The cast selects the typed listener, so the handler receives a HeaderItem directly.
        headerBinder.setOnItemClickListener((ItemListener<HeaderItem>) this::onHeaderClick);
        this.adapter.register(HeaderItem.class, headerBinder);

        ItemBinder switchBinder = new SwitchBinder();
        switchBinder.setOnItemClickListener((ItemListener<SwitchItem>) this::onSwitchClick);
        this.adapter.register(SwitchItem.class, switchBinder);

        recyclerView.setAdapter(this.adapter);
        updateItems(buildItems());
    }

    @Override
    public void setupToolbar(ToolbarBuilder toolbar) {
        super.setupToolbar(toolbar);
        HintUtils.setTitle(toolbar, getString(R.string.hf));
    }

    public final List<Object> buildItems() {
        SettingsState settings = this.settingsStore.getState();
        List<Object> items = new ArrayList<>();
        items.add(new HeaderItem(2, getString(R.string.rl)));

        // The first switch is added only on Android 12 (API 31) and later, and the second only
        // when CompatUtils reports support, so the list may hold just the header.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            items.add(new SwitchItem(1, getString(R.string.ci), getString(R.string.cj), settings.isSystemFeatureEnabled()));
        }

        if (CompatUtils.IS_SUPPORTED) {
            items.add(new SwitchItem(3, getString(R.string.r2), settings.isCompatFeatureEnabled()));
        }
        return items;
    }

    /**
     * The new value is the inverse of the row's checked state, and the row is then set from the
     * stored state, so the display matches what was saved. Ids other than 1 and 3 do nothing, and
     * id 3 also shows a toast.
     */
    public final void toggleItem(SwitchItem item, int position) {
        switch (item.getId()) {
            case 1:
                SettingsState settings = this.settingsStore.getState();
                settings.setSystemFeatureEnabled(!item.isChecked());
                this.settingsStore.setState(settings);
                item.setChecked(settings.isSystemFeatureEnabled());
                this.adapter.refreshItem(position);
                return;
            case 3:
                settings = this.settingsStore.getState();
                settings.setCompatFeatureEnabled(!item.isChecked());
                this.settingsStore.setState(settings);
                item.setChecked(settings.isCompatFeatureEnabled());
                this.adapter.refreshItem(position);
                UiUtils.showToastRes(requireContext(), R.string.r3);
                return;
        }
    }

    public final void openLinkedScreen(HeaderItem item) {
        if (item.getId() == 2) {
            NavUtils.open(this, LinkedScreenFragment.class);
        }
    }

    public final void updateItems(List<Object> items) {
        // Does nothing if called before onViewCreated has created the adapter.
        if (this.adapter == null) {
            return;
        }
        // The diff must be computed against the old items before setItems replaces them, and
        // dispatched afterwards, so the adapter already holds the new list when it is notified.
        DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new ListDiffCallback(this.adapter.getItems(), items));
        this.adapter.setItems(items);
        diff.dispatchUpdatesTo(this.adapter);
    }

    private void onHeaderClick(View view, int position, HeaderItem item) {
        openLinkedScreen(item);
    }

    private void onSwitchClick(View view, int position, SwitchItem item) {
        toggleItem(item, position);
    }
}
