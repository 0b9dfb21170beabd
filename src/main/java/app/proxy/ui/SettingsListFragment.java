/*
 * Shows a host rule list screen backed by ModeViewModel: a mode row, an add row, then a
 * default-host section and a user-host section. A1 obtains the view model. onViewCreated registers
 * one binder per item type, starts observing the config and rule set LiveData, and then calls
 * load. Every observed change rebuilds the full item list from the latest config and rule set
 * together and diffs it into the adapter. Dialogs write back only through the view model (setMode,
 * setEnabled, remove), and the list refreshes through the same observers.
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
import lib.ui.kit.bar.TitleBar;

import app.browser.common.base.BaseFragment;
import app.url.util.HintUtils;
import app.browser.data.prefs.PrefsEditor;
import app.galvobex.GalvoBexUtils;
import app.core.SettingsProvider;
import app.browser.ui.settings.rules.HostRuleSet;
import app.graphics.DrawableUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import via.mod.R;

public class SettingsListFragment extends BaseFragment {
    /**
     * Assigned in A1, which must have run before onViewCreated and the dialogs read it.
     */
    public ModeViewModel viewModel;
    /**
     * Created in onViewCreated before observeData, because updateAdapter reads its current items.
     */
    public ItemAdapter adapter;

    @Override
    public void A1(Bundle savedInstanceState) {
        super.A1(savedInstanceState);
        // The shared factory from SettingsProvider supplies the constructor arguments, and a
        // provider keyed to this fragment returns the instance already held in its store, if there
        // is one.
        final ViewModelProvider.Factory provider = SettingsProvider.getViewModelFactory();
        viewModel = new ViewModelProvider(this,
                provider).get(ModeViewModel.class);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());

        // Starts empty, so the first observed value is diffed from an empty list into a full
        // insert.
        adapter = new ItemAdapter(Collections.emptyList());
        final ItemBinder binderA = new TextItemBinder();
        // Both the mode row (id 1) and the host rows are TextItems, so onItemClicked has to branch
        // on the id.
        binderA.setOnItemClickListener((OnItemClickListener<TextItem>) this::onItemClicked);
        adapter.register(TextItem.class, binderA);

        final ItemBinder binderB = new ActionItemBinder();
        binderB.setOnItemClickListener((OnItemClickListener<ActionItem>) this::onAddClicked);
        adapter.register(ActionItem.class, binderB);
        // Header rows get no click listener.
        adapter.register(HeaderItem.class, new HeaderItemBinder());
        recyclerView.setAdapter(adapter);
        // Observers are attached before load() so that the values it publishes reach this view's
        // list.
        observeData();
        viewModel.load();
    }

    @Override
    public void setupToolbar(TitleBar rootView) {
        super.setupToolbar(rootView);
        HintUtils.setTitle(rootView, Y0(R.string.jh));
    }

    /**
     * The message depends on whitelisting mode, and the single edit text starts empty with a hint.
     * OK is on the neutral button and cancel on the positive one; cancel has no handler and only
     * closes the dialog.
     */
    public final void showAddDialog() {
        DialogBuilder.create(requireContext())
                .setTitle(R.string.b5)
                .setMessage(Y0(viewModel.isWhitelisting() ?
                        R.string.jj : R.string.ji))
                .addEditText("", "www.example.com", 1)
                .setNeutralButton(android.R.string.ok, this::onNameEntered)
                .setPositiveButton(android.R.string.cancel, null)
                .show();
    }

    public final void onItemClicked(final View view, final int position,
                                    final TextItem data) {
        // Any row other than id 1 is a host row whose title is the host string.
        if (data.getId() != 1) {
            showEditDialog(data.getTitle());
            return;
        }

        final PrefsEditor config = viewModel.getConfig();

        // Without a loaded config there is no current mode to preselect, so the tap is ignored.
        if (config == null) {
            return;
        }

        final String[] choices = new String[] {
                Y0(R.string.jg),
                Y0(R.string.jf),
                Y0(R.string.je)
        };
        // Customized wins over whitelisting. If both are true the index is 2, if only whitelisting
        // is true it is 0, and if neither is true it stays 1, matching the order of the three
        // choices above.
        int checked = 1;

        if (config.isCustomized()) {
            checked = 2;
        } else if (config.isWhitelisting()) {
            checked = 0;
        }

        // hack: the int checked variable reference would be a compile error
        final int checked_ = checked;
        // The current index is passed into onSortChanged, so picking the entry that is already
        // checked changes nothing.
        DialogBuilder.create(requireContext())
                .setTitle(Y0(R.string.jh))
                .setSingleChoiceItems(choices, checked_, (dialog, v, w, id) -> onSortChanged(
                        checked_, dialog, v, w, id))
                .show();
    }

    private void onAddClicked(final View view, final int position,
                              final ActionItem data) {
        showAddDialog();
    }

    private void onNameEntered(final View view,
                               final DialogBuilder.Result result) {
        // The entered text is normalized before it is stored. The new host is saved enabled only
        // when not whitelisting; for example, with whitelisting true it is stored disabled.
        final String url = GalvoBexUtils.normalizeQuery(result.edits[0]);
        viewModel.setEnabled(url, !viewModel.isWhitelisting());
    }

    public final void showEditDialog(final String host) {
        // Null or empty titles open no dialog.
        if (host == null || host.isEmpty()) {
            return;
        }

        // Index 0 is preselected when the host is enabled and 1 otherwise. A pick writes the flag
        // at once, OK only closes the dialog, and the negative button removes the host.
        DialogBuilder.create(requireContext())
                .setTitle(GalvoBexUtils.formatWithDecoded(host))
                .setSingleChoiceItems(new String[] {
                        Y0(R.string.bq),
                        Y0(R.string.cb)}, (viewModel.isEnabled(host) ? 0 : 1),
                        (dialog, view, which, id) -> onChoiceSelected(host,
                                dialog, view, which, id))
                .setNeutralButton(android.R.string.ok, null)
                .setNegativeButton(R.string.s, view -> onItemDeleted(host, view))
                .show();
    }

    private void onChoiceSelected(final String host,
                                  final AdapterView<?> view, final View v, final int which, final long id) {
        // The host is enabled exactly when the first entry is picked.
        viewModel.setEnabled(host, which == 0);
    }

    private void onItemDeleted(final String host, final View view) {
        viewModel.remove(host);
    }

    private void onSortChanged(int choice, final AdapterView<?> view,
                               final View v, final int which, final long id) {
        if (which == choice) {
            return;
        }

        // The pick maps to two flags: 0 gives (false, true), 1 gives (false, false) and 2 gives
        // (true, true).
        viewModel.setMode(which == 2, which != 1);
    }

    private void onPrimaryChanged(final PrefsEditor config) {
        // Pairs the new config with the view model's latest rule set, so this update on its own
        // still rebuilds a complete list.
        updateAdapter(buildItems(config, viewModel.getRuleSet()));
    }

    private void onListChanged(final HostRuleSet list) {
        // Pairs the new rule set with the latest config for the same reason.
        updateAdapter(buildItems(viewModel.getConfig(), list));
    }

    public final void observeData() {
        viewModel.getConfigLiveData().observe(getViewLifecycleOwner(), this::onPrimaryChanged);
        viewModel.getRuleSetLiveData().observe(getViewLifecycleOwner(),
                this::onListChanged);
    }

    public final List<Object> buildItems(final PrefsEditor config,
                                         final HostRuleSet list) {
        final List<Object> ret = new ArrayList<>();
        // Counts as whitelisting while the config is still null, or when it is customized. This
        // only picks which header the user-host section gets.
        final boolean whitelisting = config == null ||
                config.isWhitelisting() || config.isCustomized();

        // Without a config the mode row has no subtitle.
        if (config == null) {
            ret.add(new TextItem(1, Y0(R.string.jh)));
        } else {
            ret.add(new TextItem(1, Y0(R.string.jh),
                    describeMode(config.isWhitelisting(), config.isCustomized())));
        }

        // The add row always has id 2 and an icon built from a drawable and a string resource.
        ret.add(new ActionItem(2, Y0(R.string.b5),
                DrawableUtils.createIcon(requireContext(),
                        R.drawable.az, R.string.sx)));

        // Until the rule set arrives, only the two fixed rows show.
        if (list == null) {
            return ret;
        }

        // Empty or null sections get no header. Host rows take the host string's hashCode as their
        // id.
        if (list.getDefaultHosts() != null && !list.getDefaultHosts().isEmpty()) {
            ret.add(new HeaderItem(Y0(R.string.ch)));

            for (final String item: list.getDefaultHosts()) {
                ret.add(new TextItem(item.hashCode(), item));
            }
        }

        if (list.getUserHosts() != null && !list.getUserHosts().isEmpty()) {
            ret.add(new HeaderItem(Y0(whitelisting ?
                    R.string.bw : R.string.h7)));

            for (final String item: list.getUserHosts()) {
                ret.add(new TextItem(item.hashCode(), item));
            }
        }

        return ret;
    }

    public final void updateAdapter(final List<Object> list) {
        // The diff must be computed against the old items before setItems replaces them.
        // Dispatching afterwards sends the adapter only the inserted, removed and changed
        // positions.
        final ItemDiffCallback table = new ItemDiffCallback(adapter.getItems(), list);
        final androidx.recyclerview.widget.DiffUtil.DiffResult result = androidx.recyclerview.widget.DiffUtil.calculateDiff(table);
        adapter.setItems(list);
        result.dispatchUpdatesTo(adapter);
    }

    public final String describeMode(final boolean whitelisting,
                                     final boolean customized) {
        // Customized takes precedence; for example, (true, true) yields the customized label.
        if (customized) {
            return Y0(R.string.jl);
        }

        return Y0(whitelisting ? R.string.jk : R.string.ch);
    }
}
