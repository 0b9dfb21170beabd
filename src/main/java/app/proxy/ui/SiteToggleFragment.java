/*
 * Shows a settings list where the user flips a site-wide default switch and keeps per-host
 * exceptions, with each host listed under a blocked or an allowed heading. The fragment never
 * edits the rows itself. Clicks and dialog results call the view model, which writes the store or
 * the preferences and then publishes either the new default or the new rule set through LiveData.
 * Each published value makes the fragment rebuild the whole row list from the default plus the
 * current rules, then diff it against what is shown.
 */
package app.proxy.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.browser.common.base.BaseFragment;
import app.url.util.HintUtils;
import app.galvobex.GalvoBexUtils;
import app.core.SettingsProvider;
import app.graphics.DrawableUtils;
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

import via.mod.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SiteToggleFragment extends BaseFragment {
    public SiteToggleViewModel viewModel;
    public MultiTypeAdapter adapter;

    @Override
    public void A1(Bundle savedInstanceState) {
        super.A1(savedInstanceState);

        // The view model comes from the shared factory in SettingsProvider and is scoped to this
        // fragment, so it outlives a recreated view while the fragment lives.
        this.viewModel = new ViewModelProvider(this, SettingsProvider.viewModelFactory()).get(SiteToggleViewModel.class);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Starts empty; rows appear only once updateList runs from one of the observers.
        adapter = new MultiTypeAdapter(Collections.<Object>emptyList());

        // Each item class gets its own binder: host rows open the per-host choice dialog, the icon
        // row opens the add dialog, and the switch row flips the default.
        ItemBinder siteAdapter = new TextItemBinder();
        siteAdapter.setOnItemClickListener((OnItemClickListener<TextItem>) (itemView, position, item) ->
                onDomainClick(itemView, position, item));
        adapter.register(TextItem.class, siteAdapter);

        ItemBinder keyAdapter = new IconItemBinder();
        keyAdapter.setOnItemClickListener((OnItemClickListener<IconItem>) (itemView, position, info) ->
                onAddClick(itemView, position, info));
        adapter.register(IconItem.class, keyAdapter);

        adapter.register(HeaderItem.class, new HeaderItemBinder());

        ItemBinder keyAdapter1 = new SwitchItemBinder();
        keyAdapter1.setOnItemClickListener((OnItemClickListener<SwitchItem>) (itemView, position, info) ->
                onToggleClick(itemView, position, info));
        adapter.register(SwitchItem.class, keyAdapter1);

        recyclerView.setAdapter(adapter);

        // The observers are attached before loadRules, so the default and rule values it sets
        // reach this view's lifecycle owner.
        observeData();

        viewModel.loadRules();
    }

    /**
     * The row title is the host string itself, so it is passed on unchanged as the rule key.
     */
    private void onDomainClick(View view, int position, TextItem item) {
        showDomainOptions(item.getTitle());
    }

    /**
     * The switch row is not flipped here; setDefaultToggle publishes the new value, and the
     * rebuilt list carries the new checked state.
     */
    private void onToggleClick(View view, int position, SwitchItem item) {
        viewModel.setDefaultToggle(!item.isChecked());
    }

    @Override
    public void setupToolbar(TitleBar toolbar) {
        super.setupToolbar(toolbar);

        HintUtils.setTitle(toolbar, getString(R.string.oq));
    }

    private void onAddClick(View view, int position, IconItem item) {
        showToggleDialog();
    }

    /**
     * The default is read once when the dialog opens and captured for the confirm callback, so an
     * added host always gets the opposite of that default. With the default on, a confirmed host
     * is stored as not allowed.
     */
    public final void showToggleDialog() {
        boolean isAllowlist = viewModel.isDefaultEnabled();
        int message = isAllowlist
                ? R.string.or : R.string.os;
        DialogBuilder.create(requireContext())
                .setTitle(R.string.b5)
                .setMessage(getString(message))
                .addEditText("", "www.example.com", 1)
                .setNeutralButton(android.R.string.ok, (dialog, result) -> onToggleConfirmed(isAllowlist, dialog, result))
                .setPositiveButton(android.R.string.cancel, null)
                .show();
    }

    private void onToggleConfirmed(boolean isAllowlist, View dialog, DialogBuilder.Result result) {
        // Only the first edit field is read, and it goes through extractHost before becoming the
        // rule key.
        String domain = GalvoBexUtils.extractHost(result.edits[0]);
        viewModel.setSiteRule(domain, !isAllowlist);
    }

    /**
     * A null or empty title opens no dialog.
     */
    public final void showDomainOptions(String site) {
        if (site == null || site.isEmpty()) {
            return;
        }
        // Choice 0 stands for allowed and 1 for blocked. The preselected index comes from
        // isAllowed, which falls back to the default while the rules are not loaded, and
        // onChoiceSelected maps the chosen index back with which == 0.
        DialogBuilder.create(requireContext())
                .setTitle(GalvoBexUtils.displayHost(site))
                .setSingleChoiceItems(
                        new String[]{getString(R.string.mz),
                                getString(R.string.mw)},
                        viewModel.isAllowed(site) ? 0 : 1,
                        (p, v, which, id) -> onChoiceSelected(site, p, v, which, id))
                .setNeutralButton(android.R.string.ok, null)
                .setNegativeButton(R.string.s, (dialog) -> onRemoveClick(site, dialog))
                .show();
    }

    private void onChoiceSelected(String site, AdapterView<?> parent, View view, int which, long id) {
        viewModel.setSiteRule(site, which == 0);
    }

    private void onRemoveClick(String site, View s) {
        viewModel.removeSiteRule(site);
    }

    /**
     * Both observers rebuild the same list; each uses the value it received and reads the other
     * input from the view model.
     */
    public final void observeData() {
        viewModel.getToggleLiveData().observe(getViewLifecycleOwner(), (isAllowlist) ->
                onToggleChanged(isAllowlist));
        viewModel.getRulesLiveData().observe(getViewLifecycleOwner(), (rules) ->
                onSiteRulesChanged(rules));
    }

    private void onToggleChanged(Boolean isAllowlist) {
        updateList(buildItems(
                isAllowlist, viewModel.getSiteRules()));
    }

    private void onSiteRulesChanged(HostRuleSet rules) {
        updateList(buildItems(
                viewModel.isDefaultEnabled(), rules));
    }

    /**
     * The old list is read and diffed before setItems swaps in the new one, and the diff is
     * dispatched only after the swap, so the adapter's positions match the new list.
     */
    public final void updateList(List<Object> list) {
        MultiTypeAdapter currentAdapter = adapter;
        List<?> oldList = currentAdapter.getItems();
        DiffUtil.DiffResult result =
                DiffUtil.calculateDiff(
                        new ItemDiffCallback(oldList, list));
        adapter.setItems(list);
        result.dispatchUpdatesTo(adapter);
    }

    /**
     * Row order is the default switch (id 1), the add row (id 2), then the blocked section and
     * then the allowed section, each headed only when it is non-empty. For example, blocked
     * ["a.com"] with no allowed hosts gives [switch, add row, header, a.com]; a null rule set
     * gives only the first two rows.
     */
    public final List<Object> buildItems(boolean isAllowlist, HostRuleSet rules) {
        List<Object> items = new ArrayList<>();

        String toggleTitle = getString(R.string.oq);
        SwitchItem toggle =
                new SwitchItem(1, toggleTitle, isAllowlist);
        items.add(toggle);

        items.add(new IconItem(2,
                getString(R.string.b5),
                DrawableUtils.createIcon(
                        requireContext(), R.drawable.az, R.string.sx)));

        if (rules == null) {
            return items;
        }

        if (rules.getBlocked() != null && !rules.getBlocked().isEmpty()) {
            String blockedHeader = getString(R.string.mw);
            items.add(new HeaderItem(blockedHeader));

            for (String site : rules.getBlocked()) {
                // The host's hashCode is its row id, so the same host keeps the same id across
                // rebuilds and the diff can match it.
                TextItem siteItem =
                        new TextItem(site.hashCode(), site);
                items.add(siteItem);
            }
        }

        if (rules.getAllowed() != null && !rules.getAllowed().isEmpty()) {
            // The heading text for allowed hosts depends on the default: one string when the
            // default is on, another when it is off.
            int allowedHeaderRes = isAllowlist ? R.string.mz : R.string.h7;
            String allowedHeader = getString(allowedHeaderRes);
            items.add(new HeaderItem(allowedHeader));

            for (String site : rules.getAllowed()) {
                TextItem siteItem2 =
                        new TextItem(site.hashCode(), site);
                items.add(siteItem2);
            }
        }

        return items;
    }
}
