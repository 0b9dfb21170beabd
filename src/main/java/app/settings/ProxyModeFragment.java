/*
 * Shows three rows: the current search engine name, the selected modes, and whether bypass rules
 * are on. loadItems looks up the engine name off the main thread and caches it in
 * currentProxyText. Each change rebuilds the rows and diffs them into the adapter through
 * updateItems. Modes are kept as a bit mask in settings, read into a multi-choice dialog and
 * written back by onModesSelected. Rows 1 and 3 open ProxyEngineListFragment and
 * BypassRulesFragment.
 */
package app.settings;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.dialog.DialogBuilder;
import lib.kit.ui.adapter.MultiTypeAdapter;
import lib.support.ui.items.ItemDelegate;
import lib.support.ui.items.TextDelegate;
import lib.ui.kit.item.TextItem;
import lib.support.ui.items.ItemClickListener;
import lib.support.ui.items.DiffCallback;
import lib.support.ui.util.FragmentNavigator;
import lib.support.ui.toolbar.ToolbarBuilder;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;

import app.browser.common.base.BaseFragment;
import app.core.SettingsProvider;
import app.browser.data.prefs.AppSettings;
import app.browser.data.prefs.AppStateManager;
import app.browser.common.rx.LifecycleTransformer;
import app.url.util.SearchEngines;
import app.url.util.HintUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public class ProxyModeFragment extends BaseFragment {
    public AppSettings settings;
    public MultiTypeAdapter adapter;
    /**
     * Null until the first load completes, so row 1 starts with no summary.
     */
    public String currentProxyText;

    @Override
    public void K1(boolean hidden) {
        // Rows are reloaded each time this is called with hidden set to false.
        super.K1(hidden);
        if (!hidden) {
            loadItems();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        settings = SettingsProvider.getSettings();
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());

        adapter = new MultiTypeAdapter(Collections.emptyList());

        ItemDelegate textDelegate = new TextDelegate();
        textDelegate.setClickListener((ItemClickListener<TextItem>) (itemView, pos, item) -> onItemClicked(itemView, pos, item));
        adapter.register(TextItem.class, textDelegate);

        recyclerView.setAdapter(adapter);
        loadItems();
    }

    @Override
    public void onSetupToolbar(ToolbarBuilder builder) {
        super.onSetupToolbar(builder);
        HintUtils.setTitle(builder, getString(via.mod.R.string.qh));
    }

    public final void loadItems() {
        Single.fromCallable(() -> buildSummary())
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(LifecycleTransformer.bindToLifecycle(getViewLifecycleOwner()))
                .subscribe(text -> setSummary(text), Timber::e);
    }

    private String buildSummary() {
        return SearchEngines.getEngineName(requireContext(), settings.getSearchEngineId());
    }

    private void setSummary(String text) {
        currentProxyText = text;
        updateItems(buildItems());
    }

    private void onItemClicked(View view, int pos, TextItem item) {
        onItemAction(item);
    }

    public final void onItemAction(TextItem item) {
        Class fragmentCls;
        // Ids match the rows built in buildItems; any other id is ignored.
        switch (item.getId()) {
            case 1:
                fragmentCls = ProxyEngineListFragment.class;
                break;
            case 2:
                showModesDialog();
                return;
            case 3:
                fragmentCls = BypassRulesFragment.class;
                break;
            default:
                return;
        }
        FragmentNavigator.open(this, fragmentCls);
    }

    public final void showModesDialog() {
        // This order must match the names array in buildItems, because bit i of the stored mask
        // refers to entry i in both.
        String[] modes = {
                getString(via.mod.R.string.y),
                getString(via.mod.R.string.g),
                getString(via.mod.R.string.vr),
                getString(via.mod.R.string.a1),
                getString(via.mod.R.string.q3),
                getString(via.mod.R.string.qc)
        };
        int value = settings.getProxyMode();
        // Sized above the six modes, so it cannot overflow, and only the first selectionSize
        // entries are used. Example: a stored mask of 5 (binary 101) gives indices 0 and 2. Bits
        // above the sixth are ignored.
        int[] selection = new int[10];
        int selectionSize = 0;
        for (int i = 0; i < modes.length; i++) {
            boolean isSet = (value & (1 << i)) != 0;
            if (isSet) {
                selection[selectionSize++] = i;
            }
        }
        int[] selectedIndices = Arrays.copyOf(selection, selectionSize);
        DialogBuilder.create(requireContext())
                .setTitle(getString(via.mod.R.string.vx))
                .setMessage(getString(via.mod.R.string.m0))
                .setMultiChoiceItems(modes, selectedIndices)
                .setNeutralButton(android.R.string.ok, (view, result) -> onModesSelected(view, result))
                .setPositiveButton(android.R.string.cancel, (View.OnClickListener) null)
                .show();
    }

    private void onModesSelected(View view, DialogBuilder.Result result) {
        int value = 0;
        // An empty or null selection stores 0. Each index sets its own bit, so with distinct
        // indices the sum equals the mask: indices 0 and 2 give 1 + 4 = 5.
        if (result.selectedIndices != null && result.selectedIndices.length > 0) {
            for (int index : result.selectedIndices) {
                value += (1 << index);
            }
        }
        settings.setProxyMode(value);
        // Besides saving the mask, marks the change in the shared AppStateManager state.
        AppStateManager.getInstance().setModesChanged(true);
        updateItems(buildItems());
    }

    public final List<Object> buildItems() {
        List<Object> items = new ArrayList<>();
        items.add(new TextItem(1, getString(via.mod.R.string.q3), currentProxyText));
        StringBuilder modes = new StringBuilder();
        String[] names = {
                getString(via.mod.R.string.y),
                getString(via.mod.R.string.g),
                getString(via.mod.R.string.vr),
                getString(via.mod.R.string.a1),
                getString(via.mod.R.string.q3),
                getString(via.mod.R.string.qc)
        };
        int selectedModes = settings.getProxyMode();
        // Selected names are joined with '/' in bit order; for example, mask 5 shows
        // names[0]/names[2]. When no bit is set, the summary is null.
        for (int i = 0; i < names.length; i++) {
            if ((selectedModes & (1 << i)) != 0) {
                if (modes.length() > 0) {
                    modes.append('/');
                }
                modes.append(names[i]);
            }
        }
        items.add(new TextItem(2, getString(via.mod.R.string.vx),
                modes.length() > 0 ? modes.toString() : null));
        // This is the same flag that BypassRulesFragment's master switch toggles; the row shows
        // one of two strings for it.
        boolean proxyEnabled = settings.getSnapshot().isRulesEnabled();
        items.add(new TextItem(3, getString(via.mod.R.string.qi),
                        getString(proxyEnabled ? via.mod.R.string.h2 : via.mod.R.string.fp)));
        return items;
    }

    public final void updateItems(List<Object> items) {
        MultiTypeAdapter adapter = this.adapter;
        if (adapter == null) {
            return;
        }
        // The diff is computed against the old list before setItems. A null adapter means the view
        // has not been created yet.
        androidx.recyclerview.widget.DiffUtil.DiffResult result = androidx.recyclerview.widget.DiffUtil.calculateDiff(
                new DiffCallback(adapter.getItems(), items));
        this.adapter.setItems(items);
        result.dispatchUpdatesTo(this.adapter);
    }
}
