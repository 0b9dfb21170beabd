/*
 * Lists two settings rows backed by AppSettings. The first is a single-choice row with id 2, whose
 * summary shows the chosen entry of the option array. The second is a switch row with id 1 that
 * mirrors the config's feature flag. onViewCreated builds both rows from the stored values, and
 * onItemClick writes the user's changes back and refreshes only the clicked row.
 */
package app.settings;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.browser.common.base.BaseFragment;
import app.url.util.HintUtils;
import app.browser.data.prefs.AppSettings;
import app.core.data.prefs.Config;
import app.core.SettingsProvider;
import app.dialog.DialogBuilder;
import lib.base.ui.item.SettingItem;
import support.ui.kit.list.SettingsAdapter;
import support.ui.kit.util.ArrayUtils;
import lib.kit.ui.util.UiUtils;
import support.ui.kit.view.Toolbar;

import java.util.ArrayList;
import java.util.List;

import via.mod.R;

public class OptionsFragment extends BaseFragment implements SettingsAdapter.Listener {

    /**
     * Fetched once when the fragment is created; building the rows and saving changes both go
     * through this instance.
     */
    public final AppSettings settings = SettingsProvider.get();
    public SettingsAdapter adapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        List<SettingItem> items = new ArrayList<>();
        items.add(new SettingItem(2, Y0(R.string.pj),
                ArrayUtils.getItem(requireContext(), R.array.g, settings.getChoiceOption())));
        // The leading 1 is the id that onItemClick switches on, and the last argument seeds the
        // checked state from the stored config.
        items.add(new SettingItem(1,
                Y0(R.string.r7), Y0(R.string.r8), settings.getConfig()
                .isFeatureEnabled()));
        adapter = new SettingsAdapter(items);
        adapter.setListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // With no item animator, notifyItemChanged rebinds the row in place instead of running the
        // default change animation.
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void setupToolbar(Toolbar toolbar) {
        super.setupToolbar(toolbar);

        HintUtils.setTitle(toolbar, R.string.sv);
    }

    @Override
    public void onItemClick(View view, int i, SettingItem currentItem) {
        // Row ids here must match the ids given to the SettingItems built in onViewCreated.
        switch (currentItem.getId()) {
            case 2:
                DialogBuilder.create(requireContext())
                        .setTitle(R.string.pj)
                        .setSingleChoiceItems(R.array.g, settings.getChoiceOption(), (parent, view1, p, id) -> {
                            settings.setChoiceOption(p);
                            currentItem.setSummary(ArrayUtils.getItem(requireContext(), R.array.g, p));
                            adapter.notifyItemChanged(i);
                            // Picking any entry other than the first also shows a toast.
                            if (p != 0) {
                                UiUtils.showToast(requireContext(), R.string.pl);
                            }
                        })
                        .show();
                break;
            case 1:
                // The row's checked state becomes the new value; the config is read, changed and
                // saved back as a whole.
                boolean b = currentItem.isChecked();
                Config config = settings.getConfig();
                config.setFeatureEnabled(b);
                settings.saveConfig(config);
                adapter.notifyItemChanged(i);
                break;
        }
    }
}
