/*
 * Shows a list screen for viewing and editing a default mode (1, 2 or 3) and per-host overrides of
 * it. The view model is fetched through the app's factory as the class held in modelClass and used
 * through the ItemFilterModel interface. Its mode and filter LiveData both feed buildItems, and
 * every change rebuilds the whole list and applies it with a DiffUtil pass. The first row opens a
 * chooser for the default mode, the info row adds a host, and each host row sets or resets that
 * host's mode. Dialog positions 0, 1 and 2 map to modes 1, 2 and 3 through toModeValue, and back
 * through toUiIndex.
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
import app.core.settings.proxy.model.ItemFilter;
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
import lib.ui.kit.item.TextItem;
import support.ui.kit.item.TextItemBinder;
import lib.ui.kit.bar.TitleBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import via.mod.R;

public class ItemFilterModeFragment extends BaseFragment {
    public ItemFilterModel viewModel;
    public ItemListAdapter adapter;
    /** The view model and the title of the option the screen shows. */
    public Class<? extends androidx.lifecycle.ViewModel> modelClass = ItemFilterModeViewModel.class;
    /**
     * Used for the toolbar, for the first row's title and for the title of the default-mode
     * dialog.
     */
    public int title = R.string.dg;

    @Override
    public void A1(Bundle savedInstanceState) {
        super.A1(savedInstanceState);

        // The cast only works if the class named by modelClass implements ItemFilterModel. The
        // provider keys instances by that class, so this fragment gets back the same instance
        // after a configuration change.
        viewModel = (ItemFilterModel) new ViewModelProvider(this,
                SettingsProvider.getViewModelFactory())
                .get(modelClass);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Starts empty, and the real rows arrive through submitItems once the observers fire.
        adapter = new ItemListAdapter(Collections.emptyList());

        // Host rows and the default-mode row are both TextItems, so this one listener serves both;
        // onEntryClicked tells them apart by id.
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
        
        recyclerView.setAdapter(adapter);

        // Observers are attached first, and then reload rebuilds the filter from the store and
        // publishes it, which produces the first full list.
        observeData();
        viewModel.reload();
    }

    @Override
    public void setupToolbar(TitleBar viewHolder) {
        super.setupToolbar(viewHolder);
        HintUtils.setTitle(viewHolder, Y0(title));
    }

    public final void observeData() {
        viewModel.getModeData().observe(getViewLifecycleOwner(), mode -> {
            onModeChanged(mode);
        });
        viewModel.getFilterData().observe(getViewLifecycleOwner(), filter -> {
            onFilterChanged(filter);
        });
    }

    /**
     * Rebuilds from the new mode plus the filter the view model holds now, so a change of default
     * also changes the section header text.
     */
    private void onModeChanged(Integer mode) {
        List<Object> items = buildItems(mode, viewModel.getFilter());
        submitItems(items);
    }

    /**
     * Pairs the new filter with the current default mode. getDefaultMode may itself read the prefs
     * if no mode has been published yet.
     */
    private void onFilterChanged(ItemFilter filter) {
        List<Object> items = buildItems(
                viewModel.getDefaultMode(),
                filter);
        submitItems(items);
    }

    /**
     * Id 1 is the default-mode row built in buildItems. Any other row is a host, and its title is
     * the host key.
     */
    public final void onEntryClicked(View view, int position, TextItem item) {
        if (item.getId() != 1) {
            showItemMenu(item.getTitle());
        } else {
            // Preselects the current default; for example, mode 3 becomes index 2.
            int selection = toUiIndex(viewModel.getDefaultMode());

            DialogBuilder.create(requireContext())
                    .setTitle(title)
                    .setSingleChoiceItems(new String[] {
                            Y0(R.string.bq),
                            Y0(R.string.cb),
                            Y0(R.string.c4)
                    }, selection, (v, p, w, z) -> {
                        onDefaultModeChosen(v, p, w, z);
                    })
                    .show();
        }
    }

    private void onInfoClick(View view, int position, InfoItem item) {
        showInfoDialog();
    }

    /**
     * Picks the mode for a host typed into the info dialog. A ticked checkbox gives 3. Otherwise
     * the host gets the opposite of the default, so default 2 gives 1 and any other default gives
     * 2. The checkbox only exists when the default is 2.
     */
    private void onModeDialogOk(View view, DialogBuilder.Result result) {
        // Only the first edit field is read, because the dialog adds exactly one.
        String key = GalvoBexUtils.normalizeQuery(result.edits[0]);
        int mode;
        if (result.checked) {
            mode = 3;
        } else if (viewModel.getDefaultMode() == 2) {
            mode = 1;
        } else {
            mode = 2;
        }

        viewModel.setMode(key, mode);
    }

    private void onModeChosen(String key, AdapterView parent, View view, int position, long id) {
        viewModel.setMode(key, toModeValue(position));
    }

    private void onResetClicked(String key, View v) {
        viewModel.resetItem(key);
    }

    private void onDefaultModeChosen(AdapterView parent, View view, int position, long id) {
        viewModel.setDefaultMode(toModeValue(position));
    }

    /**
     * Index 2 gives 3 and index 1 gives 2; index 0, or any other index, gives 1.
     */
    public final int toModeValue(int index) {
        if (index == 2) {
            return 3;
        } else if (index == 1) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * Inverse of toModeValue. Any mode other than 2 or 3, such as 0 or 1, lands on index 0.
     */
    public final int toUiIndex(int mode) {
        if (mode == 3) {
            return 2;
        } else if (mode == 2) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * The diff is taken against the adapter's old list before setItems replaces it. Swapping first
     * would diff the new list against itself and dispatch no updates.
     */
    public final void submitItems(List<Object> items) {
        DiffUtil.DiffResult result =
                DiffUtil.calculateDiff(new ItemDiffCallback(
                        adapter.getItems(), items));
        adapter.setItems(items);
        result.dispatchUpdatesTo(adapter);
    }

    /**
     * Both the message and the presence of the checkbox depend on whether the default mode is 2.
     * The typed text and the checkbox state go to onModeDialogOk.
     */
    public final void showInfoDialog() {
        DialogBuilder builder = DialogBuilder.create(requireContext())
                .setTitle(Y0(R.string.b5))
                .setMessage(Y0(
                        viewModel.getDefaultMode() != 2
                                ? R.string.di : R.string.dh))
                .addEditText("", "www.example.com", 1)
                .setNeutralButton(android.R.string.ok, (v, r) ->
                        onModeDialogOk(v, r))
                .setPositiveButton(android.R.string.cancel, null);
        if (viewModel.getDefaultMode() == 2) {
            builder.setCheckBox(R.string.c4, false);
        }
        builder.show();
    }

    public final void showItemMenu(String key) {
        // A null or empty key opens nothing.
        if (key == null || key.isEmpty()) {
            return;
        }

        // Preselects the host's own mode, or the default when the view model holds no filter yet.
        int selection = toUiIndex(viewModel.getModeFor(key));

        String[] modes = new String[]{
                Y0(R.string.bq),
                Y0(R.string.cb),
                Y0(R.string.c4)
        };

        // Choosing an entry applies it at once through onModeChosen. The negative button removes
        // the host's override through resetItem instead of setting a mode.
        DialogBuilder.create(requireContext())
                .setTitle(GalvoBexUtils.formatWithDecoded(key))
                .setSingleChoiceItems(modes, selection, (p, v, w, x) -> {
                    onModeChosen(key, p, v, w, x);
                })
                .setNeutralButton(android.R.string.ok, null)
                .setNegativeButton(R.string.s, v -> {
                    onResetClicked(key, v);
                })
                .show();
    }

    /**
     * Always starts with the default-mode row (id 1), whose summary names the current mode, and
     * then the info row (id 2). Host rows use key.hashCode() as their id.
     */
    public final List<Object> buildItems(
            int mode,
            ItemFilter filter) {
        List<Object> items = new ArrayList<>();

        int resId;
        if (mode == 3) {
            resId = R.string.dk;
        } else if (mode == 2) {
            resId = R.string.dl;
        } else {
            resId = R.string.dj;
        }

        items.add(new TextItem(
                1,
                Y0(title),
                Y0(resId)
        ));

        items.add(new InfoItem(
                2, Y0(R.string.b5),
                DrawableUtils.createIcon(requireContext(), R.drawable.az, R.string.sx)));

        // With no filter yet, as before reload has published one, only the two fixed rows are
        // shown.
        if (filter == null) {
            return items;
        }

        // Mode-2 hosts get their own section, and its header is added only when the section has at
        // least one host.
        List<String> current = filter.getKeys(2);
        if (!current.isEmpty()) {
            items.add(new HeaderItem(Y0(R.string.ch)));
        }
        for (String key: current) {
            items.add(new TextItem(key.hashCode(), key));
        }

        current = filter.getKeys(3);
        List<String> current1 = filter.getKeys(1);

        // Mode-3 and mode-1 hosts share one section whose header text depends on whether the
        // default is 2. Mode-3 rows carry an extra summary to tell them apart. For example, no
        // mode-3 hosts and one mode-1 host still give the header plus one row.
        if (!current.isEmpty() || !current1.isEmpty()) {
            items.add(new HeaderItem(Y0(
                    viewModel.getDefaultMode() != 2 ? R.string.bw : R.string.h7)));
            for (String key: current) {
                items.add(new TextItem(key.hashCode(), key, Y0(R.string.c4)));
            }
            for (String key: current1) {
                items.add(new TextItem(key.hashCode(), key));
            }
        }

        return items;
    }
}
