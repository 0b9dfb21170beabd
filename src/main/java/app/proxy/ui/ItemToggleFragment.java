/*
 * Shows an on/off list screen made of a global switch, an info row for adding a host, and hosts
 * grouped into two sections from a HostRuleSet. The fragment observes the view model's enabled
 * flag and rule set, and each change rebuilds the full list from both and applies it with a
 * DiffUtil pass. Toggling the switch, adding a host through the info dialog, and picking an entry
 * in a host's menu all go to the view model. The view model saves the change and republishes, so
 * this fragment never edits rows in place.
 */
package app.proxy.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.browser.common.base.BaseFragment;
import app.url.util.HintUtils;
import app.galvobex.GalvoBexUtils;
import app.core.SettingsProvider;
import app.browser.ui.settings.rules.HostRuleSet;
import app.graphics.DrawableUtils;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;

import lib.ui.kit.adapter.ItemListAdapter;
import app.dialog.DialogBuilder;
import lib.ui.kit.item.HeaderItem;
import support.ui.kit.item.HeaderItemBinder;
import lib.ui.kit.item.InfoItem;
import lib.ui.kit.item.InfoItemBinder;
import lib.kit.ui.item.ItemBinder;
import lib.ui.kit.item.ItemDiffCallback;
import lib.ui.kit.item.OnItemClickListener;
import lib.ui.kit.item.SwitchItem;
import lib.kit.ui.item.SwitchItemBinder;
import lib.ui.kit.item.TextItem;
import support.ui.kit.item.TextItemBinder;
import lib.ui.kit.bar.TitleBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import via.mod.R;

public class ItemToggleFragment extends BaseFragment {
    public ItemListAdapter adapter;
    public ItemToggleViewModel viewModel;

    @Override
    public void A1(Bundle savedInstanceState) {
        super.A1(savedInstanceState);

        viewModel = new ViewModelProvider(this,
                SettingsProvider.getViewModelFactory()).get(ItemToggleViewModel.class);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Starts empty, and the rows come from submitItems after the observers fire.
        adapter = new ItemListAdapter(Collections.emptyList());

        ItemBinder host =
                new TextItemBinder();
        host.setOnItemClickListener((OnItemClickListener<TextItem>) (view1, position, item) -> {
            onEntryClicked(view1, position, item);
        });
        adapter.register(TextItem.class, host);

        ItemBinder ip =
                new InfoItemBinder();
        ip.setOnItemClickListener((OnItemClickListener<InfoItem>) (view1, position, item) -> {
            onInfoClick(view1, position, item);
        });
        adapter.register(InfoItem.class, ip);

        adapter.register(HeaderItem.class, new HeaderItemBinder());

        // Only the global switch row is a SwitchItem, so this listener always handles the global
        // toggle.
        ItemBinder enableort =
                new SwitchItemBinder();
        enableort.setOnItemClickListener((OnItemClickListener<SwitchItem>) (view1, position, item) -> {
            onToggleClick(view1, position, item);
        });
        adapter.register(SwitchItem.class, enableort);

        recyclerView.setAdapter(adapter);

        // Observers are attached first, and then reload publishes both the enabled flag and the
        // rule set.
        observeData();
        viewModel.reload();
    }

    @Override
    public void setupToolbar(TitleBar viewHolder) {
        super.setupToolbar(viewHolder);
        HintUtils.setTitle(viewHolder, Y0(R.string.o4));
    }

    public final void observeData() {
        viewModel.getEnabledData().observe(getViewLifecycleOwner(), enabled -> {
            onEnabledChanged(enabled);
        });
        viewModel.getFilterData().observe(getViewLifecycleOwner(), filter -> {
            onFilterChanged(filter);
        });
    }

    /**
     * Pairs the new flag with the rule set the view model holds now.
     */
    private void onEnabledChanged(Boolean enabled) {
        List<Object> items = buildItems(enabled, viewModel.getFilter());
        submitItems(items);
    }

    private void onFilterChanged(HostRuleSet filter) {
        // Reads the flag from prefs on each call rather than from the LiveData.
        List<Object> items = buildItems(viewModel.isEnabled(), filter);
        submitItems(items);
    }

    /**
     * The fixed rows come first: the switch (id 1), with its summary and checked state taken from
     * enabled, then the info row (id 2). Host rows use key.hashCode() as their id.
     */
    public final List<Object> buildItems(boolean enabled, HostRuleSet filter) {
        List<Object> items = new ArrayList<>();

        items.add(new SwitchItem(1,
                Y0(R.string.o4),
                Y0(enabled ? R.string.o7 : R.string.o8),
                enabled));

        items.add(new InfoItem(2, Y0(R.string.b5),
                DrawableUtils.createIcon(requireContext(), R.drawable.az, R.string.sx)));

        // Before reload publishes a rule set, only the two fixed rows are shown.
        if (filter == null) {
            return items;
        }

        // Each section and its header appear only when that section's key list is non-null and
        // non-empty.
        if (filter.getPrimaryKeys() != null && !filter.getPrimaryKeys().isEmpty()) {
            items.add(new HeaderItem(Y0(R.string.c4)));
            for (String key: filter.getPrimaryKeys()) {
                items.add(new TextItem(key.hashCode(), key));
            }
        }

        if (filter.getSecondaryKeys() != null && !filter.getSecondaryKeys().isEmpty()) {
            // The second section's header text follows the global switch.
            items.add(new HeaderItem(Y0(enabled ? R.string.bw : R.string.h7)));
            for (String key: filter.getSecondaryKeys()) {
                items.add(new TextItem(key.hashCode(), key));
            }
        }

        return items;
    }

    private void onInfoClick(View view, int position, InfoItem item) {
        showInfoDialog();
    }

    private void onToggleClick(View view, int position, SwitchItem item) {
        // Sends the inverse of the row's shown state. The row itself is not changed here; the list
        // rebuilt from enabledData shows the new state.
        viewModel.setEnabled(!item.isChecked());
    }

    private void onEntryClicked(View view, int position, TextItem item) {
        showItemMenu(item.getTitle());
    }

    private void onInfoDialogOk(boolean enabled, View view, DialogBuilder.Result result) {
        String url = GalvoBexUtils.normalizeQuery(result.edits[0]);
        // The typed host gets the opposite of the global setting as it was when the dialog opened.
        // For example, with the global switch on, the new host is set off.
        viewModel.setItem(url, !enabled);
    }

    private void onModeChosen(String key, AdapterView parent, View view, int position, long id) {
        // Position 0 turns this host on, and position 1 turns it off.
        viewModel.setItem(key, position == 0);
    }

    private void onResetClicked(String key, View v) {
        viewModel.resetItem(key);
    }

    public final void showInfoDialog() {
        // Read once, so the message and the value passed to onInfoDialogOk agree even if the
        // setting changes while the dialog is open.
        boolean enabled = viewModel.isEnabled();

        DialogBuilder.create(requireContext())
                .setTitle(R.string.b5)
                .setMessage(Y0(enabled ? R.string.o6 : R.string.o5))
                .addEditText("", "www.example.com", 1)
                .setNeutralButton(android.R.string.ok, (v, r) ->
                        onInfoDialogOk(enabled, v, r))
                .setPositiveButton(android.R.string.cancel, null)
                .show();
    }

    public final void showItemMenu(String key) {
        if (key == null || key.isEmpty()) {
            return;
        }

        // Falls back to the global setting when no rule set is loaded. An enabled host preselects
        // position 0.
        boolean enabled = viewModel.isItemEnabled(key);

        String[] modes = new String[] {
                Y0(R.string.bq),
                Y0(R.string.o9)
        };

        DialogBuilder.create(requireContext())
                .setTitle(GalvoBexUtils.formatWithDecoded(key))
                .setSingleChoiceItems(modes, enabled ? 0 : 1, (p, v, w, x) -> {
            onModeChosen(key, p, v, w, x);
        })
                .setNeutralButton(android.R.string.ok, null)
                .setNegativeButton(R.string.s, v -> {
                    onResetClicked(key, v);
                })
                .show();
    }

    /**
     * Diffs against the old list before setItems swaps it in; otherwise the diff would compare the
     * new list with itself.
     */
    public final void submitItems(List<Object> items) {
        DiffUtil.DiffResult result =
                DiffUtil.calculateDiff(new ItemDiffCallback(
                        adapter.getItems(), items));
        adapter.setItems(items);
        result.dispatchUpdatesTo(adapter);
    }
}
