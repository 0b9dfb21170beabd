/*
 * Lists built-in search engines followed by user-added ones from the engine DAO, with a check mark
 * on the engine whose id is stored in settings. Tapping a row makes it the selected engine through
 * selectEngine, and only the old and new rows are rebound. Adding or editing opens
 * EngineEditFragment, whose "engine_result" fragment result carries the saved engine id.
 * refreshEngine then reloads that engine off the main thread and either replaces its row or
 * appends it. A long press on an engine with a positive id offers edit and delete.
 */
package app.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.dialog.DialogBuilder;
import app.browser.common.base.BaseFragment;
import app.core.SettingsProvider;
import app.data.search.model.EngineInfo;
import app.core.data.db.EventBus;
import app.browser.data.prefs.AppSettings;
import app.url.util.SearchEngines;
import app.url.util.HintUtils;
import app.url.util.IconUtils;
import app.browser.common.rx.LifecycleTransformer;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import lib.support.ui.items.EngineRowView;
import lib.support.ui.list.ItemAdapter;
import lib.support.ui.list.ItemViewHolder;
import lib.support.ui.toolbar.ToolbarBuilder;
import lib.support.ui.util.FragmentNavigator;

import java.util.Collections;
import java.util.List;

public class ProxyEngineListFragment extends BaseFragment {
    public ItemAdapter<EngineInfo> engineAdapter;
    /**
     * Placeholder until loadEngines reads the stored id; bindView checks each row against it.
     */
    public int selectedEngineId = -999;

    public AppSettings engineStore;
    public EventBus engineManager;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        engineAdapter = new ItemAdapter<EngineInfo>(Collections.emptyList()) {
            @Override
            public View createView(Context context, ViewGroup parent) {
                EngineRowView row = new EngineRowView(context);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                row.setLayoutParams(lp);
                return row;
            }

            @Override
            public void bindView(ItemViewHolder holder, EngineInfo item, int pos) {
                // Only the row whose id equals selectedEngineId is checked, so a selection change
                // needs both the old and new rows rebound.
                holder.setChecked(EngineRowView.CHECKED_ID, item.getId() == selectedEngineId);
                holder.setText(EngineRowView.SUBTITLE_ID, item.getName());
                holder.setEnabled(EngineRowView.ENABLED_ID, false);
            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        engineAdapter.setOnItemClickListener((itemView, pos) -> onEngineSelected(itemView, pos));
        engineAdapter.setOnItemLongClickListener((itemView, pos) -> onEngineLongClick(itemView, pos));
        recyclerView.setAdapter(engineAdapter);

        engineStore = SettingsProvider.getSettings();
        engineManager = SettingsProvider.getEngineManager();
        loadEngines();
    }

    @Override
    public void onSetupToolbar(ToolbarBuilder builder) {
        HintUtils.setTitleRes(builder, via.mod.R.string.q3);
        builder.addAction(new ToolbarBuilder.Action(1, 1, IconUtils.createIcon(requireContext(), via.mod.R.drawable.az, via.mod.R.string.sx),
                        getString(via.mod.R.string.a7)),
                view -> onAddEngineClicked(view));
    }

    public final void loadEngines() {
        selectedEngineId = engineStore.getSearchEngineId();
        List<EngineInfo> engines = new java.util.ArrayList<>(SearchEngines.getEngineList(requireContext()));
        // User engines are appended after the built-in list, and applyEngineResult also adds new
        // ones at the end.
        engines.addAll(engineManager.getEngineDao().findByType(2));
        engineAdapter.setItems(engines);
    }

    private void onEngineSelected(View view, int position) {
        // A tap on the row that is already selected writes nothing. oldPos is -1 when the stored
        // id matches no row, and then only the tapped row is rebound.
        int oldPos = findEnginePosition(selectedEngineId);
        if (oldPos == position) {
            return;
        }
        selectEngine(engineAdapter.getItem(position));
        if (oldPos >= 0) {
            engineAdapter.notifyItemChanged(oldPos);
        }
        engineAdapter.notifyItemChanged(position);
    }

    private void onEngineResult(String requestKey, Bundle result) {
        // A missing or non-positive id means nothing was saved. The listener is cleared either
        // way, so each registration handles one result.
        int engineId = result.getInt("engine_result", 0);
        if (engineId > 0) {
            refreshEngine(engineId);
        }
        getParentFragmentManager().clearFragmentResultListener("engine_result");
    }

    public final void refreshEngine(final int engineId) {
        if (engineAdapter == null) {
            return;
        }
        // The position is looked up before the load. If the DAO returns null, the Maybe completes
        // empty and no row changes.
        final int pos = findEnginePosition(engineId);
        io.reactivex.rxjava3.core.Maybe.fromCallable(() -> loadEngine(engineId))
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(LifecycleTransformer.bindToLifecycle(getViewLifecycleOwner()))
                .subscribe(engine -> applyEngineResult(pos, engineId, engine), timber.log.Timber::e);
    }

    private void applyEngineResult(int engineIndex, int engineId, EngineInfo engine) {
        // A negative index means the engine is new to the list, so it is appended at the current
        // count and scrolled to. An existing row is replaced, and reselected if it was the
        // selected one so the stored URL follows the edit.
        if (engineIndex < 0) {
            int count = engineAdapter.getItemCount();
            engineAdapter.insertItem(count, engine);
            recyclerView.smoothScrollToPosition(count);
        } else {
            engineAdapter.replaceItem(engineIndex, engine);
            if (selectedEngineId == engineId) {
                selectEngine(engine);
            }
        }
    }

    private EngineInfo loadEngine(int engineId) {
        return engineManager.getEngineDao().find(engineId);
    }

    private void onAddEngineClicked(View view) {
        showEngineEditor(0);
    }

    private boolean onEngineLongClick(View view, final int pos) {
        EngineInfo engine = engineAdapter.getItem(pos);
        final int engineId = engine.getId();
        // Engines with a non-positive id get no menu, and the press is not consumed.
        if (engineId <= 0) {
            return false;
        }
        DialogBuilder.create(requireContext())
                .setItems(new String[]{getString(via.mod.R.string.x),
                        getString(via.mod.R.string.s)}, (parent, itemView, which, id) ->
                        onEngineMenuItem(engineId, pos, parent, itemView, which, id))
                .showAt(view);
        return true;
    }

    /**
     * Menu index 0 edits the engine; any other index deletes it.
     */
    private void onEngineMenuItem(int engineId, int position, AdapterView<?> parent, View itemView, int which, long id) {
        if (which == 0) {
            showEngineEditor(engineId);
        } else {
            if (engineId == selectedEngineId) {
                // the selected engine is removed, fall back to the default one
                int defEngineId = SearchEngines.getDefaultEngineId();
                int itemCount = engineAdapter.getItemCount();
                int newPos = 0;
                // The deleted position is skipped in the search, and if no other row has the
                // default id, row 0 is selected. Selection moves before removal, so newPos is an
                // index into the list that still holds the deleted row.
                for (int i = 0; i < itemCount; i++) {
                    if (i != position) {
                        EngineInfo engine = engineAdapter.getItem(i);
                        if (engine.getId() == defEngineId) {
                            newPos = i;
                            break;
                        }
                    }
                }
                selectEngine(engineAdapter.getItem(newPos));
                engineAdapter.notifyItemChanged(newPos);
            }
            engineManager.getEngineDao().delete(engineId);
            engineAdapter.removeItem(position);
        }
    }

    public final void showEngineEditor(int engineId) {
        // The listener is registered before the editor opens so its result is caught. An engineId
        // of 0 comes from the toolbar add action.
        getParentFragmentManager().setFragmentResultListener("engine_result", this,
                (requestKey, result) -> onEngineResult(requestKey, result));
        FragmentNavigator.openForResult(this, EngineEditFragment.class,
                EngineEditFragment.createArguments(engineId), null);
    }

    /**
     * Linear scan by id; returns -1 when no row matches.
     */
    public final int findEnginePosition(int engineId) {
        int itemCount = engineAdapter.getItemCount();
        for (int i = 0; i < itemCount; i++) {
            EngineInfo engine = engineAdapter.getItem(i);
            if (engine.getId() == engineId) {
                return i;
            }
        }
        return -1;
    }

    public final void selectEngine(EngineInfo engine) {
        selectedEngineId = engine.getId();
        // The URL is written only for ids SearchEngines accepts, while the id is always stored.
        if (SearchEngines.isValidEngineId(selectedEngineId)) {
            engineStore.setEngineUrl(engine.getUrl());
        }
        engineStore.setSearchEngineId(selectedEngineId);
    }
}
