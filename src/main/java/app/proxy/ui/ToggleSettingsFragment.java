/*
 * Shows a single switch bound to one preference that is stored inverted, as an off flag. The list
 * is built once, from the saved value, when the view is created. A click flips the row in place,
 * refreshes its summary and writes the new value back, with no LiveData involved.
 */
package app.proxy.ui;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import androidx.recyclerview.widget.DefaultItemAnimator;

import lib.ui.kit.adapter.ItemListAdapter;
import lib.kit.ui.item.ItemBinder;
import lib.ui.kit.item.OnItemClickListener;
import lib.ui.kit.item.SwitchItem;
import lib.kit.ui.item.SwitchItemBinder;
import lib.ui.kit.bar.TitleBar;

import app.browser.common.base.BaseFragment;
import app.url.util.HintUtils;
import app.browser.data.prefs.AppSettings;
import app.browser.data.prefs.PrefsEditor;
import app.core.SettingsProvider;

import java.util.ArrayList;
import java.util.List;

import via.mod.R;

public class ToggleSettingsFragment extends BaseFragment {
    public ItemListAdapter adapter;

    public AppSettings settings;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must be assigned before isChecked runs below, since isChecked reads it.
        settings = SettingsProvider.getSettings();
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        List<Object> items = new ArrayList<>();
        boolean enabled = isChecked();
        items.add(new SwitchItem(1, Y0(
                R.string.oh), labelFor(enabled), enabled));

        adapter = new ItemListAdapter(items);

        ItemBinder host =
                new SwitchItemBinder();
        host.setOnItemClickListener((OnItemClickListener<SwitchItem>) (view1, position, item) -> {
            onToggleClicked(view1, position, item);
        });
        adapter.register(SwitchItem.class, host);

        recyclerView.setAdapter(adapter);
    }

    @Override
    public void setupToolbar(TitleBar viewHolder) {
        super.setupToolbar(viewHolder);
        HintUtils.setTitle(viewHolder, Y0(R.string.oh));
    }

    /**
     * Negates the stored off flag, so an off flag of false shows the switch on.
     */
    public final boolean isChecked() {
        return !settings.getPrefs().isToggleSettingOff();
    }

    /**
     * The item is changed in place and only its position is rebound, since nothing else rebuilds
     * this list. Saving comes last, using the already flipped state, so the shown and stored
     * states match.
     */
    private void onToggleClicked(View view, int position, SwitchItem item) {
        item.setChecked(!item.isChecked());
        item.setSummary(labelFor(item.isChecked()));
        adapter.notifyItemChanged(position);

        saveValue(item.isChecked());
    }

    /**
     * Stores the inverse, so enabled true saves the off flag as false.
     */
    public final void saveValue(boolean enabled) {
        PrefsEditor editor = settings.getPrefs();
        editor.setToggleSettingOff(!enabled);
        settings.savePrefs(editor);
    }

    /**
     * Gives the switch row's summary text for the given state.
     */
    public final String labelFor(boolean enabled) {
        return Y0(enabled ? R.string.bw : R.string.oi);
    }
}
