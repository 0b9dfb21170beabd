/*
 * Builds a two-row settings list of switches for ad blocking and reacts to taps on them.
 * onViewCreated sets up the list and adapter, registers the switch binder with a tap handler, then
 * builds the rows once. Each tap writes the new value into the shared preferences and marks the
 * app state as changed. The list is rebuilt or a single row is redrawn, depending on which switch
 * was tapped. The rows are always derived from the stored preferences, never from separate fields.
 */
package app.proxy.ui;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.browser.common.base.BaseFragment;
import app.url.util.HintUtils;
import app.browser.data.prefs.AppSettings;
import app.browser.data.prefs.AppStateManager;
import app.browser.data.prefs.PrefsEditor;
import app.core.SettingsProvider;

import lib.kit.ui.adapter.MultiTypeAdapter;
import lib.ui.kit.bar.TitleBar;
import lib.kit.ui.item.ItemBinder;
import lib.ui.kit.item.ItemDiffCallback;
import lib.ui.kit.item.OnItemClickListener;
import lib.ui.kit.item.SwitchItem;
import lib.kit.ui.item.SwitchItemBinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import via.mod.R;

public class AdblockSettingsFragment extends BaseFragment {
    /**
     * Holds the rows currently shown; rebuildItems diffs its new list against this adapter's
     * items.
     */
    public MultiTypeAdapter adapter;
    /**
     * Null until onViewCreated runs, so isEnabled, isAllowed and the update methods must not be
     * called before the view exists.
     */
    public AppSettings settings;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        settings = SettingsProvider.getSettings();
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Starts empty, so the first rebuildItems diff reports both rows as inserts.
        adapter = new MultiTypeAdapter(Collections.emptyList());

        ItemBinder toggle = new SwitchItemBinder();
        // The tap listener is attached to the binder before registration, so every bound switch
        // row reports taps to onToggleClick.
        toggle.setOnItemClickListener((OnItemClickListener<SwitchItem>) (view1, position, item) -> onToggleClick(view1, position, item));
        adapter.register(SwitchItem.class, toggle);
        recyclerView.setAdapter(adapter);
        // Runs after setAdapter so the initial diff is dispatched to an attached adapter.
        rebuildItems();
    }

    @Override
    public void setupToolbar(TitleBar event) {
        super.setupToolbar(event);
        // The toolbar title uses the same string as the first row's title.
        HintUtils.setTitle(event, getString(R.string.dy));
    }

    /**
     * Dispatches on the row id given in rebuildItems; any other id is ignored.
     */
    private void onToggleClick(View view, int position, SwitchItem item) {
        switch (item.getId()) {
            case 1:
                // The new value is written first and the whole list is rebuilt, because item 2 is
                // disabled whenever item 1 is off.
                updateFirstOption(!item.isChecked());
                rebuildItems();
                break;
            case 2:
                // Only this row changes, so the item is flipped in place and redrawn alone; the
                // stored value is the inverse, so checked means the simple mode is off.
                item.setChecked(!item.isChecked());
                adapter.notifyItemChanged(position);
                updateSecondOption(item.isChecked());
                break;
        }
    }

    /**
     * Picks the first row's subtitle from its on/off state.
     */
    public final String toggleLabel(boolean enabled) {
        return getString(enabled ? R.string.dz : R.string.ch);
    }

    public final boolean isEnabled() {
        // Read fresh from the preferences on every call, so the rows always reflect the stored
        // value.
        return settings.getPrefs().isAdBlockEnabled();
    }

    public final boolean isAllowed() {
        return !settings.getPrefs().isAdBlockSimple();
    }

    /**
     * Diffs against the current adapter contents so only changed rows animate; the diff must be
     * computed before setItems replaces the old list.
     */
    public final void rebuildItems() {
        List<Object> items = new ArrayList<>();
        boolean enabled = isEnabled();
        items.add(new SwitchItem(1, getString(R.string.dy), toggleLabel(enabled), enabled));
        // The fifth argument disables this switch while the first option is off.
        items.add(new SwitchItem(2, getString(R.string.cc),
                null, isAllowed(), !enabled));
        DiffUtil.DiffResult result =
                DiffUtil.calculateDiff(new ItemDiffCallback(adapter.getItems(), items));
        adapter.setItems(items);
        result.dispatchUpdatesTo(adapter);
    }

    /**
     * Marks the app state changed so the new setting is picked up elsewhere.
     */
    public final void updateFirstOption(boolean enabled) {
        // Read-modify-write: the editor is taken from the settings, changed, then handed back
        // through setPrefs.
        PrefsEditor editor = settings.getPrefs();
        editor.setAdBlockEnabled(enabled);
        settings.setPrefs(editor);
        AppStateManager.getInstance().setChanged(true);
    }

    public final void updateSecondOption(boolean enabled) {
        PrefsEditor editor = settings.getPrefs();
        // The switch shows "allowed", which is stored as the negation of the simple flag.
        editor.setAdBlockSimple(!enabled);
        settings.setPrefs(editor);
        // Like updateFirstOption, this flags the app state as changed after storing.
        AppStateManager.getInstance().setChanged(true);
    }
}
