/*
 * Shows a text-zoom settings list: a slider for the default zoom, a switch, an add row, and one
 * row per host showing its own zoom as a percentage. Host rows and the add row open a dialog with
 * a preview label and a slider. Slider progress p maps to a zoom of 50 + 5p percent, from 50 to
 * 200. Confirming the dialog calls the view model, which writes the store and republishes its
 * shared host-to-zoom map. The observer then rebuilds the full row list and diffs it with a
 * callback that never rebinds the seek row. Changes to the default zoom and to the switch are
 * written without a map update, so they trigger no rebuild.
 */
package app.proxy.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.common.SavedItemComparator;
import app.browser.common.base.BaseFragment;
import app.url.util.HintUtils;
import app.url.util.KeyboardUtils;
import app.url.util.ScrollUtils;
import app.browser.common.style.AnimationUtils;
import app.browser.common.view.HighlightSeekBar;
import app.galvobex.GalvoBexUtils;
import app.core.SettingsProvider;
import app.graphics.DrawableUtils;
import app.ui.picker.rows.SeekItem;
import app.ui.picker.rows.SeekRowAdapter;

import lib.kit.ui.adapter.MultiTypeAdapter;
import lib.ui.kit.bar.TitleBar;
import lib.common.ui.builder.ViewBuilder;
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
import lib.common.ui.util.FocusUtils;
import lib.ui.kit.util.ResourceUtils;

import via.mod.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SiteZoomFragment extends BaseFragment {
    public SiteZoomViewModel viewModel;
    public MultiTypeAdapter adapter;

    @Override
    public void A1(Bundle savedInstanceState) {
        super.A1(savedInstanceState);

        // Scoped to the fragment through the shared factory, so the loaded map survives a
        // recreated view.
        viewModel = new ViewModelProvider(this, SettingsProvider.viewModelFactory()).get(SiteZoomViewModel.class);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new MultiTypeAdapter(Collections.<Object>emptyList());

        // Dragging the default slider sends each level straight to setDefaultZoomLevel; nothing is
        // republished, so the seek row keeps its own state.
        SeekRowAdapter seekAdapter = new SeekRowAdapter();
        seekAdapter.setProgressListener(this::setDefaultZoom);
        adapter.register(SeekItem.class, seekAdapter);

        ItemBinder keyAdapter = new IconItemBinder();
        keyAdapter.setOnItemClickListener((OnItemClickListener<IconItem>) (itemView, position, info) ->
                onAddSiteClick(itemView, position, info));
        adapter.register(IconItem.class, keyAdapter);

        adapter.register(HeaderItem.class, new HeaderItemBinder());
        ItemBinder keyAdapter2 = new TextItemBinder();
        keyAdapter2.setOnItemClickListener((OnItemClickListener<TextItem>) (itemView, position, info) ->
                onDomainClick(itemView, position, info));
        adapter.register(TextItem.class, keyAdapter2);

        ItemBinder keyAdapter1 = new SwitchItemBinder();
        keyAdapter1.setOnItemClickListener((OnItemClickListener<SwitchItem>) (itemView, position, info) ->
                onZoomToggle(itemView, position, info));
        adapter.register(SwitchItem.class, keyAdapter1);

        recyclerView.setAdapter(adapter);

        // The observer is attached before loadSiteZooms, whose published map then fills the list.
        observeZoomMap();

        viewModel.loadSiteZooms();
    }

    private void onDomainClick(View view, int position, TextItem item) {
        editSiteZoom(item.getTitle());
    }

    /**
     * The switch is flipped on the item and redrawn here because setFeatureEnabled publishes
     * nothing, so no rebuild would show the new state.
     */
    private void onZoomToggle(View view, int position, SwitchItem item) {
        item.setChecked(!item.isChecked());
        adapter.notifyItemChanged(position);
        viewModel.setFeatureEnabled(item.isChecked());
    }

    @Override
    public void setupToolbar(TitleBar toolbar) {
        super.setupToolbar(toolbar);

        HintUtils.setTitleRes(toolbar, R.string.rg);
    }

    private void setDefaultZoom(int level) {
        viewModel.setDefaultZoomLevel(level);
    }

    private void onAddSiteClick(View view, int position, IconItem item) {
        showAddSiteDialog();
    }

    /**
     * This dialog only collects the host; the zoom is picked in a second dialog opened on confirm.
     */
    public final void showAddSiteDialog() {
        DialogBuilder.create(requireContext())
                .setTitle(getString(R.string.b5))
                .setMessage(R.string.v3)
                .addEditText("", "www.example.com", 1)
                .setNeutralButton(android.R.string.ok, (dlg, result) -> onDomainConfirmed(dlg, result))
                .setPositiveButton(android.R.string.cancel, null)
                .show();
    }

    private void onDomainConfirmed(View dialog, DialogBuilder.Result result) {
        // Guards the read of edits[0] below.
        if (ResourceUtils.isShorterThan(result.edits, 1)) {
            return;
        }

        String domain = GalvoBexUtils.extractHost(result.edits[0]);
        // A new host starts from the current default zoom. Its dialog gets no delete button
        // because nothing is stored for it yet.
        int defaultZoom = viewModel.getDefaultZoom();
        showZoomDialog(domain, defaultZoom, false);
    }

    /**
     * The row title is the map key. A host missing from the map opens nothing; a stored host opens
     * with its saved zoom and a delete button.
     */
    public final void editSiteZoom(String site) {
        Integer zoomValue = viewModel.getSiteZoomMap().get(site);
        if (zoomValue == null) {
            return;
        }
        showZoomDialog(site, zoomValue, true);
    }

    public final void showZoomDialog(String site, int zoom, boolean enableDelete) {
        // The default only marks a highlighted step on the slider; the starting position comes
        // from zoom.
        int defaultZoom = viewModel.getDefaultZoom();
        LinearLayout panel = new ViewBuilder<>(
                new LinearLayout(requireContext()),
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT))
                .apply((l) -> l.setOrientation(LinearLayout.VERTICAL))
                .build();

        TextView label = new ViewBuilder<>(
                new TextView(requireContext()),
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT))
                .setPadding(1, 12, 16, 12, 16)
                .setMinHeight(1, 76)
                .apply(this::configureTextView)
                .build();

        // The slider is built on a ContextThemeWrapper around the activity, so it gets its own
        // theme overlay rather than the fragment context's theme.
        Context themeWrapper = new ContextThemeWrapper(requireActivity(), R.style.t);
        HighlightSeekBar seek = new ViewBuilder<>(
                new HighlightSeekBar(themeWrapper),
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT))
                .setMargins(1, 16, 0, 16, 16)
                .apply((slider) ->
                        setupZoomSlider(defaultZoom, label, zoom, slider))
                .build();

        panel.addView(label);
        panel.addView(seek);

        // The OK callback reads the slider when the button is clicked, so the saved zoom is
        // wherever the user left it.
        DialogBuilder dialog = DialogBuilder.create(requireContext())
                .setCustomView(panel)
                .setNeutralButton(android.R.string.ok, (dlg, result) ->
                        onZoomConfirmed(seek, site, dlg, result))
                .setPositiveButton(android.R.string.cancel, null);

        // Delete is offered only when editing a host that already has a stored zoom.
        if (enableDelete) {
            dialog.setNegativeButton(R.string.s, (dlg) ->
                    deleteSiteZoom(site, dlg));
        }

        dialog.show();
    }

    /**
     * The label starts at the size from AnimationUtils.getTextSize; the slider listener later
     * replaces it with a scaled size.
     */
    private void configureTextView(TextView v) {
        v.setText(KeyboardUtils.getText());
        v.setGravity(Gravity.CENTER);
        v.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                AnimationUtils.getTextSize(requireContext()));
        v.setTextColor(
                ResourceUtils.getColor(requireContext(), R.attr.ab));
    }

    // Slider steps are 5% apart, starting at 50%.
    private void setupZoomSlider(int defaultZoom, TextView label, int zoom, HighlightSeekBar slider) {
        // Progress 0..30 covers 50% to 200%. The integer division drops the remainder: zoom 123
        // gives (123 - 50) / 5 = 14, which confirms as 120. A default of 100 highlights step 10.
        slider.setMax(30);
        slider.setHighlightProgress((defaultZoom - 50) / 5);
        ScrollUtils.applySeekBarStyle(slider);
        slider.setMinimumHeight(FocusUtils.dpToPx(requireContext(), 2.0F));
        // The listener is set before setProgress below, so the starting position can resize the
        // label through it.
        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The preview size is 14sp in pixels scaled by the percent, truncated to whole
                // pixels. Progress 10 gives 100%, which is 14sp; progress 30 gives 200%, twice
                // that.
                double labelTextSize = FocusUtils.spToPx(seekBar.getContext(), 14.0F);
                int percent = 50 + (progress * 5);
                double ratio = percent;
                Double.isNaN(labelTextSize);
                Double.isNaN(ratio);
                label.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        (int) (labelTextSize * ratio / 100.0d));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        slider.setProgress(
                (zoom - 50) / 5);
    }

    private void onZoomConfirmed(HighlightSeekBar seek, String site, View dialog, DialogBuilder.Result result) {
        // Inverse of the slider mapping: progress 14 saves 50 + 14 * 5 = 120.
        int newZoom = 50 + (seek.getProgress() * 5);
        viewModel.setSiteZoom(site, newZoom);
    }

    private void deleteSiteZoom(String site, View dialog) {
        viewModel.removeSiteZoom(site);
    }

    /**
     * Only the map is observed; the default zoom and the switch state are read fresh at each
     * rebuild.
     */
    public final void observeZoomMap() {
        viewModel.getZoomLiveData().observe(getViewLifecycleOwner(), (zoomMap) ->
                onZoomMapChanged(zoomMap));
    }

    private void onZoomMapChanged(Map<String, Integer> zoomMap) {
        updateList(buildZoomItems(
                viewModel.getDefaultZoom(), zoomMap));
    }

    /**
     * The old list is diffed before it is replaced, and the updates are dispatched afterwards, so
     * the adapter sees the new list's positions.
     */
    public final void updateList(List<Object> list) {
        MultiTypeAdapter currentAdapter = adapter;
        List<?> oldList = currentAdapter.getItems();
        DiffUtil.DiffResult result =
                DiffUtil.calculateDiff(
                        new ZoomDiffCallback(oldList, list));
        adapter.setItems(list);
        result.dispatchUpdatesTo(adapter);
    }

    /**
     * The three fixed rows come first: the default-zoom seek row (id 1), the switch (id 3) and the
     * add row (id 2). The 50, 200 and 5 passed to the seek row match the dialog slider's range and
     * step.
     */
    public final List<Object> buildZoomItems(int defaultZoom, Map<String, Integer> zoomMap) {
        List<Object> items = new ArrayList<>();

        String formatPercent = "%d%%";
        items.add(new SeekItem(1,
                getString(R.string.rg),
                formatPercent,
                KeyboardUtils.getText(),
                defaultZoom,
                50,
                200, 5, 100));

        items.add(new SwitchItem(3,
                getString(R.string.ih),
                viewModel.isDefaultSetting()));

        items.add(new IconItem(2,
                getString(R.string.b5),
                DrawableUtils.createIcon(
                        requireContext(), R.drawable.az, R.string.sx)));

        // With no hosts, the list stops at the three fixed rows and shows no header.
        if (zoomMap.isEmpty()) {
            return items;
        }

        String header = getString(R.string.h7);
        items.add(new HeaderItem(header));

        List<String> sites = new ArrayList<>(zoomMap.keySet());
        // Hosts are sorted with SavedItemComparator, so row order does not follow the HashMap's
        // iteration order.
        Collections.sort(sites, new SavedItemComparator());

        for (String site : sites) {
            int itemId = site.hashCode();
            // Locale.ROOT keeps ASCII digits whatever the device locale, so 120 becomes "120%".
            String zoomText = String.format(Locale.ROOT, formatPercent, zoomMap.get(site));
            items.add(new TextItem(itemId, site, zoomText));
        }

        return items;
    }

    /**
     * Rows of different classes never match, and rows other than the seek row fall back to the
     * base comparison.
     */
    public static class ZoomDiffCallback extends ItemDiffCallback {
        public ZoomDiffCallback(List<?> oldList, List<?> newList) {
            super(oldList, newList);
        }

        // Seek rows are treated as unchanged so they are not rebound.
        @Override
        public boolean areItemsTheSame(int oldPos, int newPos) {
            Object oldItem = this.oldList.get(oldPos);
            Object newItem = this.newList.get(newPos);
            if (oldItem.getClass() !=
                    newItem.getClass()) {
                return false;
            }
            if (oldItem instanceof SeekItem) {
                return true;
            }
            return super.areItemsTheSame(oldPos, newPos);
        }

        @Override
        public boolean areContentsTheSame(int oldPos, int newPos) {
            Object oldItem = this.oldList.get(oldPos);
            Object newItem = this.newList.get(newPos);
            if (oldItem.getClass() !=
                    newItem.getClass()) {
                return false;
            }
            // Contents also always match for the seek row, so a new default value carried in a
            // rebuilt seek item does not rebind it, and the slider keeps whatever the user
            // dragged.
            if (oldItem instanceof SeekItem) {
                return true;
            }
            return super.areContentsTheSame(oldPos, newPos);
        }
    }
}
