/*
 * Shows and edits per-host domain rules together with the on/off switch that governs them, with
 * the state held in DomainRulesViewModel. On view creation the fragment registers one binder per
 * row type, subscribes to the view model's two LiveData streams and then asks it to load. Toggling
 * the switch, adding a host, changing a host's mode and deleting a host all call into the view
 * model. Its LiveData updates then trigger a full rebuild of the row list, which is applied to the
 * adapter through a DiffUtil pass.
 */
package app.proxy.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.browser.common.base.BaseFragment;
import app.url.util.HintUtils;
import app.galvobex.GalvoBexUtils;
import app.graphics.DrawableUtils;
import app.core.SettingsProvider;
import app.browser.ui.settings.rules.HostRuleSet;

import lib.kit.ui.adapter.MultiTypeAdapter;
import lib.ui.kit.bar.TitleBar;
import app.dialog.DialogBuilder;
import lib.ui.kit.item.HeaderItem;
import support.ui.kit.item.HeaderItemBinder;
import lib.ui.kit.item.IconItem;
import support.ui.kit.item.IconItemBinder;
import lib.kit.ui.item.ItemBinder;
import lib.ui.kit.item.ItemDiffCallback;
import lib.ui.kit.item.OnItemClickListener;
import lib.ui.kit.item.SwitchItem;
import lib.kit.ui.item.SwitchItemBinder;
import lib.ui.kit.item.TextItem;
import support.ui.kit.item.TextItemBinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import via.mod.R;

public class DomainRulesFragment extends BaseFragment {
    public MultiTypeAdapter adapter;
    public DomainRulesViewModel viewModel;

    /**
     * Obtains the view model through the settings provider's factory, scoped to this fragment, so
     * the same instance is returned for this fragment on later calls.
     */
    @Override
    public void A1(Bundle savedInstanceState) {
        super.A1(savedInstanceState);
        viewModel = new ViewModelProvider(this, SettingsProvider.getViewModelFactory()).get(DomainRulesViewModel.class);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = this.recyclerView;
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new MultiTypeAdapter(Collections.emptyList());

        ItemBinder detail = new TextItemBinder();
        // Each binder is registered for one item class, so each listener only receives rows of its
        // own class; header rows get no listener and are not clickable.
        detail.setOnItemClickListener((OnItemClickListener<TextItem>) (v, p, i) -> onDetailItemClick(v, p, i));
        adapter.register(TextItem.class, detail);
        ItemBinder add = new IconItemBinder();
        add.setOnItemClickListener((OnItemClickListener<IconItem>) (v, p, i) -> onAddClick(v, p, i));
        adapter.register(IconItem.class, add);
        adapter.register(HeaderItem.class, new HeaderItemBinder());
        ItemBinder toggle = new SwitchItemBinder();
        toggle.setOnItemClickListener((OnItemClickListener<SwitchItem>) (v, p, i) -> onEnableToggle(v, p, i));
        adapter.register(SwitchItem.class, toggle);
        recyclerView.setAdapter(adapter);
        // Observing before load() means the first values load() publishes arrive through the same
        // rebuild path as later changes.
        observeData();

        viewModel.load();
    }

    @Override
    public void setupToolbar(TitleBar event) {
        super.setupToolbar(event);
        HintUtils.setTitle(event, getString(R.string.ac));
    }

    private void onAddClick(View v, int position, IconItem item) {
        showAddDialog();
    }

    /**
     * Writes the negation of the row's checked value as the new setting; the view model then
     * publishes it and onEnabledChanged rebuilds the list.
     */
    private void onEnableToggle(View v, int position, SwitchItem item) {
        boolean enabled = item.isChecked();
        viewModel.setEnabled(!enabled);
    }

    /**
     * The switch state read here is shown in the message and also captured for the confirm
     * handler, so a typed host is stored with allowed set to the opposite of the switch: with
     * rules enabled it is stored as not allowed. OK is the neutral button, and Cancel is the
     * positive button with no handler.
     */
    public final void showAddDialog() {
        boolean enabled = viewModel.isEnabled();
        DialogBuilder.create(requireContext())
                .setTitle(R.string.b5)
                .setMessage(getString(enabled ? R.string.fd : R.string.fe))
                .addEditText("", "www.example.com", 1)
                .setNeutralButton(android.R.string.ok, (dialog, which) -> onAddConfirmed(enabled, dialog, which))
                .setPositiveButton(android.R.string.cancel, null)
                .show();
    }

    private void onAddConfirmed(boolean enabled, View dialog, DialogBuilder.Result which) {
        // The first edit field's text is normalized before it becomes the rule key.
        String host = GalvoBexUtils.normalizeQuery(which.edits[0]);
        viewModel.setDomainRule(host, !enabled);
    }

    public final void observeData() {
        viewModel.getEnabled().observe(getViewLifecycleOwner(), this::onEnabledChanged);
        viewModel.getRulesLiveData().observe(getViewLifecycleOwner(), this::onRulesChanged);
    }

    /**
     * Pairs the new switch value with the view model's current rules, so the rebuilt list is
     * complete.
     */
    private void onEnabledChanged(Boolean enabled) {
        submitItems(buildItems(enabled, viewModel.getRules()));
    }

    /**
     * Pairs the new rules with the stored switch value, so the rebuilt list is complete.
     */
    private void onRulesChanged(HostRuleSet rules) {
        submitItems(buildItems(viewModel.isEnabled(), rules));
    }

    private void onDetailItemClick(View v, int position, TextItem item) {
        showRuleMenu(item.getTitle());
    }

    /**
     * Host rows carry the host string as their title; a null or empty title opens nothing. Option
     * 0 is preselected when the host counts as allowed and option 1 otherwise, and the negative
     * button deletes the host.
     */
    public final void showRuleMenu(String url) {
        if (url == null || url.isEmpty()) {
            return;
        }
        DialogBuilder.create(requireContext())
                .setTitle(GalvoBexUtils.formatWithDecoded(url))
                .setSingleChoiceItems(new String[]{getString(R.string.mz), getString(R.string.mw)},
                        viewModel.isDomainAllowed(url) ? 0 : 1, (dialog, which, checked, id) -> onRuleModeSelected(url, dialog, which, checked, id))
                .setNeutralButton(android.R.string.ok, null)
                .setNegativeButton(R.string.s, (dialog) -> onDeleteRule(url, dialog))
                .show();
    }

    private void onRuleModeSelected(String url, AdapterView dialog, View which, int checked, long id) {
        // Index 0 maps to allowed and index 1 to not allowed, matching the preselection order in
        // showRuleMenu.
        boolean allowed = checked == 0;
        viewModel.setDomainRule(url, allowed);
    }

    private void onDeleteRule(String url, View dialog) {
        viewModel.deleteDomain(url);
    }

    /**
     * The list starts with the switch row (id 1) and the add row (id 2); with null rules, as
     * before load() has run, only these two are returned. Blocked hosts come before allowed ones,
     * and a section header is added only when its list is non-empty. Example: one blocked and two
     * allowed hosts give 2 + 2 + 3 = 7 rows.
     */
    public final List<Object> buildItems(boolean enabled, HostRuleSet rules) {
        List<Object> items = new ArrayList<>();
        items.add(new SwitchItem(1, getString(R.string.ac), enabled));
        items.add(new IconItem(2, getString(R.string.b5),
                DrawableUtils.createIcon(requireContext(), R.drawable.az, R.string.sx)));
        if (rules == null) {
            return items;
        }
        if (rules.getBlockedHosts() != null && !rules.getBlockedHosts().isEmpty()) {
            items.add(new HeaderItem(getString(R.string.mw)));
            for (String item : rules.getBlockedHosts()) {
                // Ids come from the host's hashCode, so the same host gets the same id on each
                // rebuild.
                items.add(new TextItem(item.hashCode(), item));
            }
        }
        if (rules.getAllowedHosts() != null && !rules.getAllowedHosts().isEmpty()) {
            // The allowed section's heading text changes with the switch state.
            items.add(new HeaderItem(getString(enabled ? R.string.mz : R.string.h7)));
            for (String item : rules.getAllowedHosts()) {
                items.add(new TextItem(item.hashCode(), item));
            }
        }
        return items;
    }

    public final void submitItems(List<Object> items) {
        // The diff compares the adapter's current items with the new list, so it is taken before
        // setItems replaces them; the changes are then dispatched so only the affected rows
        // update.
        DiffUtil.DiffResult result =
                DiffUtil.calculateDiff(new ItemDiffCallback(adapter.getItems(), items));
        adapter.setItems(items);
        result.dispatchUpdatesTo(adapter);
    }
}
