/*
 * Edits the proxy state held by the ProxyStore through rows for an enable switch, the proxy URL, a
 * reverse switch, an add button and each rule. Every edit goes through proxyStore.getState() and
 * then refreshItems, which rebuilds all rows from that state and diffs them into the adapter.
 * Rules are added, edited and removed through dialogs, whose header, button and title wording
 * switches between proxy and bypass with the reversed flag. When H1 runs and the state reports a
 * change, the state is persisted on a background thread and the proxy is stopped and, if enabled,
 * started again.
 */
package app.settings;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.base.proxy.ProxyState;
import app.base.proxy.ProxyStore;
import app.browser.common.base.BaseFragment;
import app.url.util.HintUtils;
import app.base.util.ThreadUtils;
import app.core.SettingsProvider;
import app.url.util.IconUtils;

import lib.kit.ui.adapter.MultiTypeAdapter;
import app.dialog.DialogBuilder;
import lib.support.ui.items.ButtonDelegate;
import lib.support.ui.items.ButtonItem;
import lib.support.ui.items.DiffCallback;
import lib.support.ui.items.HeaderDelegate;
import lib.ui.kit.item.HeaderItem;
import lib.support.ui.items.ItemClickListener;
import lib.support.ui.items.ItemDelegate;
import lib.support.ui.items.SwitchDelegate;
import lib.ui.kit.item.SwitchItem;
import lib.support.ui.items.TextDelegate;
import lib.ui.kit.item.TextItem;
import lib.support.ui.toolbar.ToolbarBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class ProxySettingsFragment extends BaseFragment {
    /**
     * Must be set before onViewCreated, whose refreshItems reads it; ProxyFragmentBinder is one
     * way it is assigned.
     */
    public ProxyStore proxyStore;

    public MultiTypeAdapter adapter;

    @Override
    public void A1(Bundle savedInstanceState) {
        super.A1(savedInstanceState);
        SettingsProvider.getComponent(requireContext()).inject(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());

        adapter = new MultiTypeAdapter(Collections.emptyList());
        ItemDelegate textDelegate = new TextDelegate();
        textDelegate.setClickListener((ItemClickListener<TextItem>) (itemView, pos, item) -> onItemClicked(itemView, pos, item));
        adapter.register(TextItem.class, textDelegate);

        ItemDelegate buttonDelegate = new ButtonDelegate();
        buttonDelegate.setClickListener((ItemClickListener<ButtonItem>) (itemView, pos, item) -> onAddRuleItemClicked(itemView, pos, item));
        adapter.register(ButtonItem.class, buttonDelegate);

        adapter.register(HeaderItem.class, new HeaderDelegate());

        ItemDelegate switchDelegate = new SwitchDelegate();
        switchDelegate.setClickListener((ItemClickListener<SwitchItem>) (itemView, pos, item) -> onProxySwitchClicked(itemView, pos, item));
        adapter.register(SwitchItem.class, switchDelegate);

        recyclerView.setAdapter(adapter);
        refreshItems();
    }

    @Override
    public void onSetupToolbar(ToolbarBuilder builder) {
        super.onSetupToolbar(builder);
        HintUtils.setTitle(builder, "Proxy");
    }

    private void onItemClicked(View view, int pos, TextItem item) {
        // Row 4 is the proxy URL, edited starting from its summary. Rule rows carry the rule text
        // as their title.
        if (item.getId() == 4) {
            onEditProxyUrlClicked(item.getSummary());
            return;
        }
        showEditRuleDialog(item.getTitle());
    }

    public final void onEditProxyUrlClicked(String url) {
        DialogBuilder.create(requireContext())
                .setTitle("Proxy url")
                .addEditText(url, "socks://127.0.0.1:1080", 1)
                .setNeutralButton(android.R.string.ok, (view, result) -> onEditProxyUrlConfirmed(view, result))
                .setPositiveButton(android.R.string.cancel, (View.OnClickListener) null)
                .show();
    }

    private void onEditProxyUrlConfirmed(View view, DialogBuilder.Result result) {
        // The input is trimmed before saving.
        String proxyUrl = result.edits[0].trim();
        proxyStore.getState().setProxyUrl(proxyUrl);
        refreshItems();
    }

    private void onProxySwitchClicked(View view, int pos, SwitchItem item) {
        // Each switch passes the opposite of its shown state. The row is redrawn by the rebuild
        // from state, not flipped here.
        if (item.getId() == 1) {
            setProxyEnabled(!item.isChecked());
        } else if (item.getId() == 2) {
            setBypassReversed(!item.isChecked());
        }
    }

    public final void updateAdapter(List<Object> items) {
        // The diff is computed against the old list before setItems replaces it.
        androidx.recyclerview.widget.DiffUtil.DiffResult result = androidx.recyclerview.widget.DiffUtil.calculateDiff(
                new DiffCallback(adapter.getItems(), items));
        adapter.setItems(items);
        result.dispatchUpdatesTo(adapter);
    }

    private void onAddRuleConfirmed(View view, DialogBuilder.Result result) {
        String rule = result.edits[0].trim();
        proxyStore.getState().addRule(rule);
        refreshItems();
    }

    public final List<Object> buildItems(ProxyState state) {
        List<Object> items = new ArrayList<>();
        // When the store does not support proxying, only one explanatory row is shown and nothing
        // else can be edited.
        if (!proxyStore.isSupported()) {
            items.add(new TextItem(0, "Enable Proxy", "Proxy is not supported.", true));
            return items;
        }
        items.add(new SwitchItem(1, "Enable proxy", null,
                state.isEnabled()));
        items.add(new TextItem(4, "Proxy url", state.getProxyUrl()));
        // The last argument is true when the store cannot reverse rules.
        items.add(new SwitchItem(2, "Reverse bypass rules", null,
                state.isReversed(), !proxyStore.isReverseSupported()));

        items.add(new ButtonItem(3,
                state.isReversed() ? "Add proxy rule" : "Add bypass rule",
                IconUtils.createIcon(requireContext(), via.mod.R.drawable.az, via.mod.R.string.sx)));
        // With no rules, neither the header nor any rule row is added.
        Set<String> rules = state.getRules();
        if (rules == null || rules.isEmpty()) {
            return items;
        }
        items.add(state.isReversed() ? new HeaderItem("Proxy rules") : new HeaderItem("Bypass rules"));
        // Rules are copied and sorted so rows appear alphabetically whatever the set's iteration
        // order. Each id is the rule text's hash, so the same rule gets the same id on every
        // rebuild.
        List<String> ruleList = new ArrayList<>(rules);
        Collections.sort(ruleList);
        for (String rule : ruleList) {
            items.add(new TextItem(rule.hashCode(), rule));
        }
        return items;
    }

    public final void refreshItems() {
        updateAdapter(buildItems(proxyStore.getState()));
    }

    /**
     * Only writes the flag to state and rebuilds; stopping or starting the proxy happens in H1.
     */
    public final void setProxyEnabled(boolean enabled) {
        proxyStore.getState().setEnabled(enabled);
        refreshItems();
    }

    public final void setBypassReversed(boolean reversed) {
        proxyStore.getState().setReversed(reversed);
        refreshItems();
    }

    public final void showAddRuleDialog() {
        // The title follows the reversed flag at the moment the dialog opens.
        DialogBuilder.create(requireContext())
                .setTitle(proxyStore.getState().isReversed() ? "Add proxy rule" : "Add bypass rule")
                .addEditText("", "*example.com", 1)
                .setNeutralButton(android.R.string.ok, (view, result) -> onAddRuleConfirmed(view, result))
                .setPositiveButton(android.R.string.cancel, (View.OnClickListener) null)
                .show();
    }

    private void onAddRuleItemClicked(View view, int pos, ButtonItem item) {
        showAddRuleDialog();
    }

    public final void showEditRuleDialog(final String rule) {
        // OK replaces the rule, the negative button removes it, and cancel only closes the dialog.
        DialogBuilder.create(requireContext())
                .setTitle(proxyStore.getState().isReversed() ? "Edit proxy rule" : "Edit bypass rule")
                .addEditText(rule, "*example.com", 1)
                .setNeutralButton(android.R.string.ok, (view, result) -> onEditRuleConfirmed(rule, view, result))
                .setPositiveButton(android.R.string.cancel, (View.OnClickListener) null)
                .setNegativeButton(via.mod.R.string.s, view -> onRemoveRuleClicked(rule, view))
                .show();
    }

    private void onEditRuleConfirmed(String oldRule, View view, DialogBuilder.Result result) {
        String rule = result.edits[0].trim();
        // Removal comes first, so confirming unchanged text removes and then re-adds the same
        // rule. Adding first would let the removal delete it.
        proxyStore.getState().removeRule(oldRule);
        proxyStore.getState().addRule(rule);
        refreshItems();
    }

    private void onRemoveRuleClicked(String rule, View view) {
        proxyStore.getState().removeRule(rule);
        refreshItems();
    }

    /**
     * Persists the current proxy state; H1 hands it to ThreadUtils.runInBackground.
     */
    private void resetProxySettings() {
        proxyStore.getState().persist();
    }

    @Override
    public void H1() {
        // Nothing happens unless the state reports a change; the superclass call runs in either
        // case.
        if (proxyStore.getState().isChanged()) {
            ThreadUtils.runInBackground(() -> resetProxySettings());
            // restart the proxy when it is enabled, otherwise just stop it
            if (proxyStore.getState().isEnabled()) {
                proxyStore.stopProxy();
                proxyStore.startProxy();
            } else {
                proxyStore.stopProxy();
            }
        }
        super.H1();
    }
}
