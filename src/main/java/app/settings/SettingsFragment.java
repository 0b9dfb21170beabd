/*
 * Shows a list of switch and text rows built once from AppSettings and its PrefsEditor, and writes
 * each change back as a row is tapped. The row's numeric type picks the setting in onItemClick.
 * Most toggles save the shared editor through account.saveEditor and then mark AppStateManager as
 * changed. The debugging row only appears on API 19 and later, and the safe browsing row only on
 * API 26 and later. Every tap ends by refreshing the tapped row.
 */
package app.settings;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.browser.common.base.BaseFragment;
import app.url.util.HintUtils;
import app.core.SettingsProvider;
import app.browser.data.prefs.AppSettings;
import app.browser.data.prefs.AppStateManager;
import app.browser.data.prefs.PrefsEditor;
import app.dialog.DialogBuilder;
import lib.ui.list.ListAdapter;
import lib.ui.list.ListItem;
import lib.support.ui.toolbar.ToolbarBuilder;
import lib.ui.util.ChoiceUtils;
import lib.ui.util.Navigator;
import lib.kit.ui.util.UiUtils;
import via.mod.R;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends BaseFragment implements ListAdapter.Listener {
    public ListAdapter adapter;

    /**
     * Both fields are set when the fragment is constructed, before it is attached. settings is the
     * single editor object that every later save writes back.
     */
    public final AppSettings account = SettingsProvider.getAppSettings();
    public final PrefsEditor settings = account.getPrefsEditor();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<ListItem> items = new ArrayList<>();
        // Each toggle row starts from the value stored at build time; later taps change the item,
        // and onItemClick copies that value back into settings.
        items.add(new ListItem(6, this.getString(R.string.ps),
                this.getString(R.string.pt),
                settings.isPrimaryEnabled()));
        items.add(new ListItem(0,
                this.getString(R.string.r6), account.getLabel()));
        items.add(new ListItem(8, this.getString(R.string.ih),
                settings.isSecondaryEnabled()));
        if (Build.VERSION.SDK_INT >= 19) {
            items.add(new ListItem(5, this.getString(R.string.xq),
                    settings.isDebuggingEnabled()));
        }
        if (Build.VERSION.SDK_INT >= 26) {
            items.add(new ListItem(9, getString(R.string.vf),
                    getString(R.string.vg), settings.isSafeBrowsingEnabled()));
        }
        items.add(new ListItem(10, this.getString(R.string.vn),
                getString(R.string.vp)));
        adapter = new ListAdapter(items);
        adapter.setClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onSetupToolbar(ToolbarBuilder toolbar) {
        HintUtils.setToolbarTitle(toolbar, R.string.qt);
    }

    @Override
    public void onItemClick(View view, int position, ListItem item) {
        // The item already holds the new value when this runs, so each branch copies
        // item.getValue() into storage rather than flipping it.
        int type = item.getType();
        if (type == 6) {
            settings.setPrimaryEnabled(item.getValue());
            account.saveEditor(settings);
            AppStateManager.getInstance().setChanged(true);
        } else if (type == 0) {
            // Type 0 only sets the label; it neither saves the editor nor marks app state as
            // changed.
            account.setLabel(item.getValue());
        } else if (type == 2) {
            // Type 2 saves the editor but, unlike the other toggles, does not mark app state as
            // changed.
            settings.setLegacyEnabled(item.getValue());
            account.saveEditor(settings);
        } else if (type == 3) {
            settings.setExperimentalEnabled(item.getValue());
            account.saveEditor(settings);
            AppStateManager.getInstance().setChanged(true);
        } else if (type == 4) {
            settings.setAdvancedEnabled(item.getValue());
            account.saveEditor(settings);
            AppStateManager.getInstance().setChanged(true);
        } else if (type == 5) {
            settings.setDebuggingEnabled(item.getValue());
            account.saveEditor(settings);
            AppStateManager.getInstance().setChanged(true);
            // The info dialog appears only when debugging is switched on, not when it is switched
            // off.
            if (item.isChecked()) {
                UiUtils.showInfo(requireContext(), R.string.xq,
                        R.string.xr);
            }
        } else if (type == 7) {
            // The choice list preselects the entry returned by toSettingIndex for the stored mode.
            DialogBuilder.create(requireContext())
                    .setTitle(R.string.bu)
                    .setSingleChoiceItems(R.array.a, toSettingIndex(settings.getMode()),
                            (p, v, w, id) -> onSyncOptionChosen(item, position, p, v, w, id))
                    .show();
        } else if (type == 8) {
            settings.setSecondaryEnabled(item.getValue());
            account.saveEditor(settings);
            AppStateManager.getInstance().setChanged(true);
        } else if (type == 9) {
            settings.setSafeBrowsingEnabled(item.getValue());
            account.saveEditor(settings);
            AppStateManager.getInstance().setChanged(true);
        } else if (type == 10) {
            openAccountOrWarn();
        }
        // The refresh runs for every type, including type 10, which changes nothing itself.
        adapter.refreshItem(position);
    }

    private void onSyncOptionChosen(ListItem item, int position, AdapterView<?> parent, View view, int which, long id) {
        // This table is the inverse of toSettingIndex: choices 0, 1 and 2 store modes 1, 2 and 3.
        // For example, picking the second entry stores 2, which toSettingIndex maps back to 1.
        settings.setMode((new int[]{1, 2, 3})[which]);
        account.saveEditor(settings);
        AppStateManager.getInstance().setChanged(true);
        // The summary is rebuilt from the stored mode rather than from which, so it shows what was
        // actually saved.
        item.setSummary(ChoiceUtils.choiceLabel(requireContext(), R.array.a, toSettingIndex(settings.getMode())));
        adapter.refreshItem(position);
    }

    private void onOpenAccountConfirmed(View view, DialogBuilder.Result result) {
        Navigator.open(this, FilterListFragment.class);
    }

    // Maps a stored mode value to its position in the choice list
    public final int toSettingIndex(int profile) {
        // Example: mode 2 gives 1, mode 3 gives 2, and any other value, including 1 and unknown
        // values, gives 0.
        if (profile != 2) {
            return profile == 3 ? 2 : 0;
        }
        return 1;
    }

    public final void openAccountOrWarn() {
        int accountState = account.getAccountState();
        // Any nonzero state opens FilterListFragment directly. State 0 first shows a warning with
        // an unticked check box marked as required, and its OK button leads to the same screen.
        if (accountState != 0) {
            Navigator.open(this, FilterListFragment.class);
            return;
        }
        DialogBuilder.create(requireContext())
                .setTitle(R.string.vn)
                .setMessage(R.string.lr)
                .setCheckBox(R.string.vo, false)
                .setRequireCheck(true)
                .setNeutralButton(android.R.string.ok, (view, result) -> onOpenAccountConfirmed(view, result))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
