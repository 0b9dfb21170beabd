/*
 * Shows the appearance settings as a RecyclerView list: a mode preview row first, then value rows
 * and switch rows, all built from AppSettings by buildItems. Taps reach handleRowClick or
 * handleSwitchClick through the two delegates, which switch on the row id and either open a picker
 * or write a setting directly. Every write ends in refreshList, which rebuilds the whole list and
 * diffs it against the adapter's current items, so rows are never patched in place. The theme mode
 * and the Config force-dark flag are kept consistent: the flag only counts in modes 1 and 2, and
 * leaving those modes clears it.
 */
package app.settings;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.browser.common.base.BaseFragment;
import app.browser.common.style.AnimationUtils;
import app.url.util.HintUtils;
import app.browser.data.prefs.AppSettings;
import app.core.data.prefs.Config;
import app.core.SettingsProvider;
import lib.support.ui.items.DiffCallback;
import app.core.settings.rows.ModeDelegate;
import app.core.settings.rows.ModeItem;
import support.ui.kit.adapter.RecyclerAdapter;
import app.dialog.DialogBuilder;
import support.ui.kit.list.DividerDelegate;
import support.ui.kit.list.DividerItem;
import lib.support.ui.items.ItemClickListener;
import lib.support.ui.items.ItemDelegate;
import lib.support.ui.items.SwitchDelegate;
import lib.ui.kit.item.SwitchItem;
import support.ui.kit.list.ValueDelegate;
import support.ui.kit.list.ValueItem;
import support.ui.kit.util.ArrayUtils;
import lib.common.ui.util.FocusUtils;
import lib.common.ui.util.ResUtils;
import support.ui.kit.view.IconPicker;
import support.ui.kit.view.Toolbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import via.mod.R;

/**
 * Appearance settings list, rebuilt from AppSettings and diffed against the current items after
 * every change.
 */
public class AppearanceSettingsFragment extends BaseFragment {

    /**
     * Created in onViewCreated and null before that; submitItems checks for this.
     */
    public RecyclerAdapter adapter;
    public AppSettings settings;
    /**
     * Text scale picker, built lazily on the first opening and kept for later openings so its view
     * and highlight are reused.
     */
    public IconPicker optionMenu = null;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Settings must be assigned before refreshList runs at the end of this method, because
        // buildItems reads them.
        settings = SettingsProvider.get();
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());

        // Starts empty, so the first submitItems diff inserts every row. Each item class needs a
        // delegate registered before any items of that class are submitted.
        adapter = new RecyclerAdapter(Collections.emptyList());
        ItemDelegate valueDelegate = new ValueDelegate();
        // The cast selects the typed listener, so the method reference receives ValueItem rows.
        valueDelegate.setOnItemClickListener((ItemClickListener<ValueItem>) this::onRowClick);
        adapter.register(ValueItem.class, valueDelegate);

        ItemDelegate switchDelegate = new SwitchDelegate();
        switchDelegate.setOnItemClickListener((ItemClickListener<SwitchItem>) this::onSwitchRowClick);
        adapter.register(SwitchItem.class, switchDelegate);

        // Mode preview rows get no click listener, so only value and switch rows respond to taps.
        adapter.register(DividerItem.class, new DividerDelegate());
        ModeDelegate modeDelegate = new ModeDelegate();
        adapter.register(ModeItem.class, modeDelegate);
        recyclerView.setAdapter(adapter);

        // First fill of the list; every later fill comes from a click handler or dialog callback.
        refreshList();
    }

    @Override
    public void setupToolbar(Toolbar toolbar) {
        super.setupToolbar(toolbar);
        HintUtils.setTitle(toolbar, R.string.wi);
    }

    /**
     * Adapter callback for value rows; it drops the view and forwards the item and position.
     */
    private void onRowClick(View view, int position, ValueItem item) {
        handleRowClick(item, position);
    }

    private void onSwitchRowClick(View view, int position, SwitchItem item) {
        handleSwitchClick(item, position);
    }

    /**
     * Switch rows 3 and 5 are handled here; any other id falls through the switch and nothing
     * happens.
     */
    public final void handleSwitchClick(SwitchItem item, int position) {
        switch (item.getId()) {
            // Id 3 goes through toggleFlag, which may first ask for a mode instead of flipping the
            // value at once.
            case 3:
                toggleFlag();
                break;
            case 5:
                // The row's checked state is inverted to get the new value before the list is
                // rebuilt.
                settings.setDetachTabEnabled(!item.isChecked());
                refreshList();
                break;
        }
    }

    /**
     * Value rows 1, 2 and 4 each open a picker; the picker callback writes the setting and calls
     * refreshList itself.
     */
    public final void handleRowClick(ValueItem item, int position) {
        switch (item.getId()) {
            case 1:
                showThemeDialog();
                break;
            case 2:
                showTextScaleMenu();
                break;
            case 4:
                showOptionDialog();
                break;
        }
    }

    /**
     * Rebuilds the rows from the current settings and hands them to the diffing submitItems; it is
     * called after every setting change.
     */
    public final void refreshList() {
        submitItems(buildItems());
    }

    /**
     * Row order and ids here must match the ids the click handlers switch on. For example, mode 1
     * with force dark stored gives flag true, so row 3 is checked and the preview row receives
     * true as well.
     */
    public final List<Object> buildItems() {
        List<Object> items = new ArrayList<>();
        int mode = settings.getThemeMode();
        // The flag shows as on only in modes 1 and 2, even when Config still has it stored.
        boolean flag = (mode == 2 || mode == 1)
                && settings.getConfig().isForceDark();
        int sideBarOption = settings.getSideBarOption();

        // The mode preview row is first; the ids 1 to 5 of the rows below are what the click
        // handlers switch on.
        items.add(new ModeItem(mode, flag, sideBarOption));
        items.add(new ValueItem(1, Y0(R.string.wq),
                ArrayUtils.getItem(requireContext(), R.array.i, mode)));
        items.add(new ValueItem(2, Y0(R.string.ii),
                ArrayUtils.getItem(requireContext(), R.array.d, settings.getTextScale())));
        items.add(new SwitchItem(3, Y0(R.string.gz), flag));
        items.add(new ValueItem(4, Y0(R.string.x_),
                ArrayUtils.getItem(requireContext(), R.array.k, sideBarOption)));
        items.add(new SwitchItem(5, Y0(R.string.dq),
                Y0(R.string.dr), settings.isDetachTabEnabled()));

        return items;
    }

    /**
     * Flips the value stored in Config. Turning it off, or turning it on while in mode 1 or 2, is
     * saved at once; otherwise the save is deferred to onConfirmEnable.
     */
    public final void toggleFlag() {
        int mode = settings.getThemeMode();
        boolean isNightMode = (mode == 2) || (mode == 1);
        Config config = settings.getConfig();
        boolean willOn = !config.isForceDark();
        // Turning it on outside modes 1 and 2 first asks which of them to switch to.
        if (willOn && !isNightMode) {
            // No entry is preselected (-1), so the user has to pick one. Closing the dialog
            // without a pick saves nothing, so mode and flag stay as they were.
            DialogBuilder.create(requireContext())
                    .setTitle(R.string.wq)
                    .setMessage(R.string.w7)
                    .setSingleChoiceItems(new String[]{Y0(R.string.ws), Y0(R.string.wr)}, -1,
                            (parent, view, position, id) -> onConfirmEnable(config, parent, view,
                                    position, id))
                    .show();
        } else {
            config.setForceDark(willOn);
            settings.saveConfig(config);
            refreshList();
        }
    }

    /**
     * Runs when a choice is tapped. config is the instance read in toggleFlag, so it is saved with
     * the flag turned on.
     */
    private void onConfirmEnable(Config config, AdapterView<?> parent, View view,
                                 int selectedPosition, long id) {
        // Choice 0 maps to mode 1 and choice 1 maps to mode 2, the two modes in which the flag
        // applies.
        settings.setThemeMode(selectedPosition + 1);
        config.setForceDark(true);
        settings.saveConfig(config);
        refreshList();
    }

    /**
     * Opens the text scale picker in a dialog; the highlighted entry's index is saved as the text
     * scale.
     */
    public final void showTextScaleMenu() {
        // The picker is built once; on later openings it is detached from its old dialog so it can
        // be added to the new one.
        if (optionMenu == null) {
            optionMenu = new IconPicker(requireContext());
            int[] icons = {R.drawable.a9, R.drawable.a_, R.drawable.aa};
            optionMenu.setItemTextColor(AnimationUtils.getTextColor(requireContext()));
            optionMenu.setItemHighlightColor(AnimationUtils.getHighlightColor(requireContext()));
            optionMenu.setItemDrawableTint(AnimationUtils.getIconTint(requireContext()));
            optionMenu.setItemDrawaleHeight(FocusUtils.dpToPx(requireContext(), 90f));
            optionMenu.setItemDrawableWidth(FocusUtils.dpToPx(requireContext(), 50f));
            optionMenu.setItemTextSize(AnimationUtils.getTextSize(requireContext()));
            optionMenu.setItemBackground(ResUtils.getDrawable(requireContext(), R.drawable.o));
            // The initial highlight is the stored scale. It is set only when the picker is built,
            // so later openings show whatever highlight the picker last had.
            optionMenu.setItems(R.array.d, icons, settings.getTextScale());
        } else {
            ViewGroup parent = (ViewGroup) optionMenu.getParent();
            // A view can have only one parent, so it has to be removed before setView adds it
            // again.
            parent.removeAllViews();
        }

        DialogBuilder dialog = DialogBuilder.create(requireContext())
                .setTitle(R.string.ii)
                .setCustomView(optionMenu);
        dialog.show();
        // The listener is reattached on every opening so that it dismisses the current dialog.
        optionMenu.setHighlightChangedListener(position -> onTextSizeChanged(dialog, position));
    }

    /**
     * Saves the index, rebuilds the list and closes the dialog that was open when the listener was
     * attached.
     */
    private void onTextSizeChanged(DialogBuilder dialog, int position) {
        settings.setTextScale(position);
        refreshList();
        dialog.dismiss();
    }

    /**
     * Preselects the stored mode; the index of the tapped row becomes the new mode.
     */
    public final void showThemeDialog() {
        DialogBuilder.create(requireContext())
                .setTitle(R.string.wq)
                .setSingleChoiceItems(R.array.i, settings.getThemeMode(), this::onModeSelected)
                .show();
    }

    /**
     * Example: going from mode 1 with the flag on to mode 0 clears and saves the flag, so row 3
     * then shows off; going from mode 1 to mode 2 keeps it.
     */
    private void onModeSelected(AdapterView<?> parent, View view, int position, long id) {
        settings.setThemeMode(position);
        Config config = settings.getConfig();
        boolean newNightMode = (position == 2 ||
                position == 1);
        // Leaving modes 1 and 2 turns the stored flag off, so it does not carry over to another
        // mode.
        if (config.isForceDark() && !newNightMode) {
            config.setForceDark(false);
            settings.saveConfig(config);
        }
        refreshList();
    }

    /**
     * Preselects the stored side bar option; the tapped index is saved as is.
     */
    public final void showOptionDialog() {
        int option = settings.getSideBarOption();
        DialogBuilder.create(requireContext())
                .setTitle(R.string.x_)
                .setSingleChoiceItems(R.array.k, option, this::onChoiceSelected)
                .show();
    }

    /**
     * The saved index is also what buildItems uses to pick the summary label from the same array.
     */
    private void onChoiceSelected(AdapterView<?> parent, View view, int selectedPosition, long id) {
        settings.setSideBarOption(selectedPosition);
        refreshList();
    }

    /**
     * Replaces the adapter's items and lets the DefaultItemAnimator set in onViewCreated animate
     * only the rows that differ.
     */
    public final void submitItems(final List<Object> items) {
        // Returns early if called before onViewCreated has created the adapter.
        if (adapter == null) {
            return;
        }

        // The diff is computed against the old items before they are replaced, then sent to the
        // adapter as targeted updates.
        final androidx.recyclerview.widget.DiffUtil.DiffResult result = androidx.recyclerview.widget.DiffUtil.calculateDiff(new DiffCallback(adapter.getItems(), items));
        // setItems must come after calculateDiff, which reads the old list, and before
        // dispatchUpdatesTo, so the adapter already holds the new items when it is told which rows
        // changed.
        adapter.setItems(items);
        result.dispatchUpdatesTo(adapter);
    }
}
