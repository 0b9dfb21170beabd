/*
 * Shows a master switch plus one switch row per search engine, and stores a comma-separated list
 * of the ids of engines whose switch is off. loadRules fetches the engines off the main thread,
 * onRulesLoaded stores them in rules, and buildItems turns rules and the current settings into
 * rows that refreshItems diffs into the adapter. Taps go through onToggleItem. The master switch
 * writes the settings snapshot and rebuilds every row, while an engine row is flipped in place and
 * saveRules rewrites the list from the adapter's current rows.
 */
package app.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import androidx.recyclerview.widget.DefaultItemAnimator;

import lib.kit.ui.adapter.MultiTypeAdapter;
import lib.support.ui.items.DiffCallback;
import lib.support.ui.items.HeaderDelegate;
import lib.ui.kit.item.HeaderItem;
import lib.support.ui.items.ItemClickListener;
import lib.support.ui.items.ItemDelegate;
import lib.support.ui.items.SwitchDelegate;
import lib.ui.kit.item.SwitchItem;
import lib.support.ui.toolbar.ToolbarBuilder;
import support.ui.kit.util.ArrayUtils;
import lib.common.ui.util.FocusUtils;
import lib.ui.util.StringUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import app.browser.common.base.BaseFragment;
import app.core.SettingsProvider;
import app.data.search.model.EngineInfo;
import app.browser.data.prefs.AppSettings;
import app.data.prefs.SettingsSnapshot;
import app.browser.common.rx.LifecycleTransformer;
import app.url.util.HintUtils;
import app.url.util.SearchEngines;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public class BypassRulesFragment extends BaseFragment {
    /**
     * Row id of the master switch. onToggleItem and saveRules tell it apart from engine rows by id
     * alone, so it must not equal any engine id.
     */
    public static final int ENABLE_ITEM_ID = FocusUtils.generateId();
    public AppSettings settings;
    public List<EngineInfo> rules = new ArrayList<>();
    public MultiTypeAdapter adapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        settings = SettingsProvider.getSettings();
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Starts empty, so the first refreshItems after loading diffs from no rows to the full row
        // set.
        adapter = new MultiTypeAdapter(Collections.emptyList());
        ItemDelegate switchDelegate = new SwitchDelegate();
        switchDelegate.setClickListener((ItemClickListener<SwitchItem>) (itemView, pos, item) -> onItemClicked(itemView, pos, item));
        adapter.register(SwitchItem.class, switchDelegate);
        adapter.register(HeaderItem.class, new HeaderDelegate());
        recyclerView.setAdapter(adapter);
        loadRules();
    }

    @Override
    public void onSetupToolbar(ToolbarBuilder builder) {
        super.onSetupToolbar(builder);
        HintUtils.setTitle(builder, getString(via.mod.R.string.qi));
    }

    private void onItemClicked(View view, int pos, SwitchItem item) {
        onToggleItem(item, pos);
    }

    public final void loadRules() {
        // Runs fetchRules on the IO scheduler and delivers on the main thread, bound to the view
        // lifecycle owner; a failure is only logged.
        io.reactivex.rxjava3.core.Single.fromCallable(() -> fetchRules())
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(LifecycleTransformer.bindToLifecycle(getViewLifecycleOwner()))
                .subscribe(ruleList -> onRulesLoaded(ruleList), Timber::e);
    }

    private List fetchRules() {
        return SearchEngines.getAllEngines(requireContext());
    }

    private void onRulesLoaded(List ruleList) {
        rules.clear();
        rules.addAll(ruleList);
        refreshItems(buildItems());
    }

    public final List<Object> buildItems() {
        List<Object> items = new ArrayList<>();
        boolean enabled = settings.getSnapshot().isRulesEnabled();
        items.add(new SwitchItem(ENABLE_ITEM_ID, getString(via.mod.R.string.gx), enabled));
        int proxyMode = settings.getSearchEngineId();
        String bypassList = settings.getBypassList();
        bypassList = StringUtils.normalize(bypassList);
        int[] bypassItems = StringUtils.splitToInts(bypassList, ',');
        items.add(new HeaderItem(getString(via.mod.R.string.qa)));
        // Example: with current engine 3, stored list "3,7" and engines 1, 3 and 7, rows 1 and 3
        // are checked, row 3 gets the summary text, and row 7 is unchecked. The current engine
        // always shows checked, so a later save leaves its id out of the list.
        for (EngineInfo engine : rules) {
            // Only the current engine's row gets a non-empty summary, which onToggleItem uses to
            // refuse toggling it. The final argument is true exactly when the master switch is
            // off.
            SwitchItem item = new SwitchItem(engine.getId(),
                    engine.getName(),
                    proxyMode == engine.getId() ? getString(via.mod.R.string.eq) : "",
                    null,
                    proxyMode == engine.getId() || !ArrayUtils.contains(bypassItems, engine.getId()),
                    !enabled);
            items.add(item);
        }
        return items;
    }

    public final void onToggleItem(SwitchItem item, int position) {
        if (item.getId() == ENABLE_ITEM_ID) {
            // The stored flag becomes the opposite of the row's shown state. The whole list is
            // then rebuilt from settings, not flipped in place, because every engine row's last
            // argument depends on this flag.
            SettingsSnapshot snapshot = settings.getSnapshot();
            snapshot.setRulesEnabledFlag(!item.isChecked());
            settings.saveSettings(snapshot);
            refreshItems(buildItems());
            return;
        }
        if (!TextUtils.isEmpty(item.getSummary())) {
            // skip item with subtitle
            return;
        }
        // The row object is changed before saveRules so the adapter list it reads already holds
        // the new state.
        item.setChecked(!item.isChecked());
        adapter.notifyItemChanged(position);
        saveRules();
    }

    public final void refreshItems(List<Object> items) {
        MultiTypeAdapter adapter = this.adapter;
        if (adapter == null) {
            return;
        }
        // The diff is computed before setItems while the adapter still holds the old list. The
        // null check covers calls made before onViewCreated has created the adapter.
        androidx.recyclerview.widget.DiffUtil.DiffResult result = androidx.recyclerview.widget.DiffUtil.calculateDiff(
                new DiffCallback(adapter.getItems(), items));
        this.adapter.setItems(items);
        result.dispatchUpdatesTo(this.adapter);
    }

    /**
     * Example: rows for engines 1, 3 and 7 with only 7 unchecked produce "7", and all checked
     * produce an empty string. Non-switch rows such as the header are skipped.
     */
    public final void saveRules() {
        StringBuilder builder = new StringBuilder();
        for (Object item : adapter.getItems()) {
            if (!(item instanceof SwitchItem)) {
                continue;
            }
            SwitchItem switchItem = (SwitchItem) item;
            int id = switchItem.getId();
            // unchecked engines are stored in the bypass list
            if (id == ENABLE_ITEM_ID || switchItem.isChecked()) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(id);
        }
        settings.setBypassList(builder.toString());
    }
}
