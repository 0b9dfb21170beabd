/*
 * Lists per-site user agent overrides backed by UserAgentViewModel: a row naming the globally
 * selected agent, an add row, and one row per site with its agent name. reloadAgents hands the
 * built-in agents to the view model, which rebuilds the selected agent and the site list. Both
 * LiveData feeds are observed, and each change rebuilds and diffs the item list. Adding a site
 * leads to the pick dialog for the normalized host, where a pick stores the agent. The pick
 * dialog's last entry opens a free-text editor whose text is saved as a custom agent. Reloading
 * happens on view creation and again whenever the fragment is unhidden.
 */
package app.proxy.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.recyclerview.widget.LinearLayoutManager;

import androidx.lifecycle.ViewModelProvider;

import lib.ui.kit.adapter.ItemAdapter;
import app.dialog.DialogBuilder;
import support.ui.kit.item.ActionItem;
import support.ui.kit.item.ActionItemBinder;
import lib.ui.kit.item.HeaderItem;
import support.ui.kit.item.HeaderItemBinder;
import lib.kit.ui.item.ItemBinder;
import lib.ui.kit.item.ItemDiffCallback;
import lib.ui.kit.item.OnItemClickListener;
import lib.ui.kit.item.TextItem;
import support.ui.kit.item.TextItemBinder;
import lib.ui.kit.util.ResourceUtils;
import lib.ui.util.Navigator;
import lib.ui.kit.bar.TitleBar;

import app.browser.common.base.BaseFragment;
import app.url.util.HintUtils;
import app.url.util.TextUtils2;
import app.browser.data.model.agent.UserAgent;
import app.galvobex.GalvoBexUtils;
import app.core.SettingsProvider;
import app.browser.proxy.ui.model.SiteUserAgent;
import app.graphics.DrawableUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import via.mod.R;

public class UserAgentListFragment extends BaseFragment {
    /**
     * Assigned in A1 and used by every dialog and list builder.
     */
    public UserAgentViewModel viewModel;
    public ItemAdapter adapter;

    @Override
    public void A1(Bundle savedInstanceState) {
        super.A1(savedInstanceState);
        viewModel = new ViewModelProvider(this,
                SettingsProvider.getViewModelFactory()).get(UserAgentViewModel.class);
    }

    /**
     * Built-in agents come from TextUtils2 with the current context, so this needs the fragment to
     * be attached.
     */
    public final void reloadAgents() {
        viewModel.reload(TextUtils2.getBuiltInItems(requireContext()));
    }

    @Override
    public void K1(final boolean hidden) {
        super.K1(hidden);

        // Showing the fragment again re-reads the stored selection and site settings, so changes
        // made while it was hidden appear.
        if (!hidden) {
            reloadAgents();
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());

        // Starts empty, so the first published list is inserted whole by the diff.
        adapter = new ItemAdapter(Collections.emptyList());
        final ItemBinder binderA = new TextItemBinder();
        binderA.setOnItemClickListener((OnItemClickListener<TextItem>) this::onItemClicked);
        adapter.register(TextItem.class, binderA);

        final ItemBinder binderB = new ActionItemBinder();
        binderB.setOnItemClickListener((OnItemClickListener<ActionItem>) this::onAddClicked);
        adapter.register(ActionItem.class, binderB);
        adapter.register(HeaderItem.class, new HeaderItemBinder());
        recyclerView.setAdapter(adapter);
        observeData();
        // Observers are attached first so that the values reload publishes reach the list.
        reloadAgents();
    }

    @Override
    public void setupToolbar(TitleBar rootView) {
        super.setupToolbar(rootView);
        HintUtils.setTitle(rootView, Y0(R.string.b_));
    }

    /**
     * The host typed here is not stored yet. onNewAgentEntered passes it to the pick dialog, and
     * only a pick there saves it.
     */
    public final void showAddDialog() {
        DialogBuilder.create(requireContext())
                .setTitle(R.string.b5)
                .setMessage(R.string.ba)
                .addEditText("", "www.example.com", 1)
                .setNeutralButton(android.R.string.ok, this::onNewAgentEntered)
                .setPositiveButton(android.R.string.cancel, null)
                .show();
    }

    public final void onItemClicked(final View view, final int position,
                                    final TextItem data) {
        // Rows other than id 1 are site rows titled with their host.
        if (data.getId() != 1) {
            showPickDialog(data.getTitle());
            return;
        }

        // The first row opens the global user agent list screen instead of a dialog.
        Navigator.open(this, app.settings.UserAgentListFragment.class);
    }

    public final void showEditDialog(final String host) {
        // A null default means only the host's own override fills the editor, never the global
        // agent.
        final UserAgent previous = viewModel.findAgentOrDefault(host, null);
        final String userAgent = previous == null ? null : previous.getValue();

        // Touching outside does not close the editor, so typed text is dropped only through
        // cancel.
        DialogBuilder.create(requireContext())
                .setTitle(R.string.be)
                .setCanceledOnTouchOutside(false)
                .addEditText(userAgent, Y0(R.string.b_), 3)
                .setNeutralButton(android.R.string.ok, (dialog, result) -> onAgentEdited(host,
                        dialog, result))
                .setPositiveButton(android.R.string.cancel, null)
                .show();
    }

    public final void showPickDialog(final String host) {
        // Null or empty hosts open no dialog.
        if (host == null || host.isEmpty()) {
            return;
        }

        final UserAgent current = viewModel.findAgent(host);
        // The order is built-ins, then database presets, then the custom-entry sentinel last.
        // onAgentSelected indexes this same list by position.
        final List<UserAgent> preset = new ArrayList<>();
        preset.addAll(TextUtils2.getBuiltInItems(requireContext()));
        preset.addAll(viewModel.getPresets());
        // -999 marks the entry that opens the custom user agent editor
        preset.add(UserAgent.create(-999, Y0(R.string.be), null));
        final String[] items = new String[preset.size()];
        // Stays -1 when no entry matches, so nothing is preselected.
        int checked = -1;
        for (int i = 0; i < items.length; ++i) {
            items[i] = preset.get(i).getName();

            // findAgent falls back to the global selection, so a host without its own override
            // gets the global agent pre-checked; none is checked when that matches no agent.
            if (current != null && current.getId() == preset.get(i).getId()) {
                checked = i;
            }
        }

        // A pick saves or opens the editor at once, OK only closes the dialog, and the negative
        // button removes the site's override.
        DialogBuilder.create(requireContext())
                .setTitle(GalvoBexUtils.formatWithDecoded(host))
                .setSingleChoiceItems(items, checked, (dialog, view, pos, id) -> onAgentSelected(preset,
                        host, dialog, view, pos, id))
                .setNeutralButton(android.R.string.ok, null)
                .setNegativeButton(R.string.s, view -> onAgentDeleted(host,
                        view))
                .show();
    }

    private void onAddClicked(final View view, final int position,
                              final ActionItem data) {
        showAddDialog();
    }

    private void onNewAgentEntered(final View view,
                                   final DialogBuilder.Result result) {
        // The normalized host is what the pick dialog shows and what a later save uses.
        final String url = GalvoBexUtils.normalizeQuery(result.edits[0]);
        showPickDialog(url);
    }

    private void onAgentEdited(final String host, final View view,
                               final DialogBuilder.Result result) {
        if (!ResourceUtils.isShorterThan(result.edits, 1)) {
            final String ua = result.edits[0];
            // A custom agent uses the sentinel id, with the typed string as both its name and its
            // value.
            viewModel.saveAgent(host, UserAgent.create(-999, ua, ua));
        }
    }

    private void onAgentSelected(final List<UserAgent> list, final String host,
                                 final AdapterView<?> view, final View v, final int which, final long id) {
        // The sentinel entry opens the editor instead of being saved as an agent.
        if (list.get(which).getId() == -999) {
            showEditDialog(host);
        } else {
            viewModel.saveAgent(host, list.get(which));
        }
    }

    private void onAgentDeleted(final String host, final View view) {
        viewModel.removeAgent(host);
    }

    private void onSelectedChanged(final UserAgent selected) {
        // Pairs the new selection with the latest site list, so either feed alone rebuilds the
        // full list.
        updateAdapter(buildItems(selected, viewModel.getAgents()));
    }

    public final void observeData() {
        viewModel.getSelectedAgentLiveData().observe(getViewLifecycleOwner(),
                this::onSelectedChanged);
        viewModel.getAgentsLiveData().observe(getViewLifecycleOwner(), this::onAgentsChanged);
    }

    private void onAgentsChanged(final List<SiteUserAgent> list) {
        // Pairs the new site list with the latest global selection.
        updateAdapter(buildItems(viewModel.getSelectedAgent(), list));
    }

    public final List<Object> buildItems(final UserAgent selected,
                                         final List<SiteUserAgent> agents) {
        final List<Object> list = new ArrayList<>();
        // The first row shows the global agent's name as its subtitle, or no subtitle before one
        // is selected.
        list.add(new TextItem(1, Y0(R.string.b_),
                selected == null ? null : selected.getName()));

        list.add(new ActionItem(2, Y0(R.string.b5),
                DrawableUtils.createIcon(requireContext(), R.drawable.az,
                        R.string.sx)));

        // With no overrides there is no site section and no header.
        if (agents == null || agents.isEmpty()) {
            return list;
        }

        list.add(new HeaderItem(Y0(R.string.h7)));

        for (final SiteUserAgent agent : agents) {
            // Site rows use the SiteUserAgent hashCode as id, the host as title and the agent name
            // as subtitle.
            list.add(new TextItem(agent.hashCode(), agent.getHost(),
                    agent.getAgentName()));
        }

        return list;
    }

    public final void updateAdapter(final List<Object> items) {
        // The diff is taken against the old items before they are replaced, then dispatched so the
        // adapter gets only the changed positions.
        final ItemDiffCallback table = new ItemDiffCallback(adapter.getItems(), items);
        final androidx.recyclerview.widget.DiffUtil.DiffResult result = androidx.recyclerview.widget.DiffUtil.calculateDiff(table);
        adapter.setItems(items);
        result.dispatchUpdatesTo(adapter);
    }
}
