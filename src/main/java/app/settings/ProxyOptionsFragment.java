/*
 * Builds a fixed settings list once in onViewCreated: a switch tied to the snapshot's enabled
 * flag, a toggle row, a seek row, and a text row that opens a text editor for the host. Each row's
 * listener writes its value straight to settings. The seek, toggle and host paths also raise the
 * settings-changed flag in AppStateManager. The list is never rebuilt, so the switch is flipped in
 * place and the other rows keep the values they were created with.
 */
package app.settings;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import lib.kit.ui.adapter.MultiTypeAdapter;
import lib.support.ui.items.ItemClickListener;
import lib.support.ui.items.ItemDelegate;
import lib.support.ui.items.SwitchDelegate;
import lib.ui.kit.item.SwitchItem;
import lib.ui.kit.item.TextItem;
import lib.support.ui.items.HeaderDelegate;
import lib.ui.kit.item.HeaderItem;
import lib.support.ui.items.TextDelegate;
import lib.support.ui.toolbar.ToolbarBuilder;
import lib.support.ui.util.FragmentNavigator;

import app.ui.picker.rows.SeekItem;
import app.ui.picker.rows.SeekRowAdapter;

import app.browser.common.base.BaseFragment;
import app.core.SettingsProvider;
import app.browser.data.prefs.AppSettings;
import app.browser.data.prefs.AppStateManager;
import app.data.prefs.SettingsSnapshot;
import app.web.translate.rows.ToggleItem;
import app.web.translate.rows.ToggleItemDelegate;
import app.url.util.KeyboardUtils;
import app.url.util.HintUtils;

import java.util.ArrayList;
import java.util.List;

public class ProxyOptionsFragment extends BaseFragment {
    public AppSettings settings;
    public MultiTypeAdapter adapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        settings = SettingsProvider.getSettings();

        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());

        List<Object> items = new ArrayList<>();
        items.add(new SwitchItem(1, getString(via.mod.R.string.p6),
                getString(via.mod.R.string.p8),
                getString(via.mod.R.string.p7), settings.getSnapshot().isEnabled()));
        items.add(new HeaderItem(getString(via.mod.R.string.c2)));
        items.add(new ToggleItem(settings.isProxyOn()));
        // Starts from the stored buffer size; the seek listener below writes each new progress
        // back.
        items.add(new SeekItem(2, getString(via.mod.R.string.rg), "%dpx",
                KeyboardUtils.getMaxBufferSize(), settings.getBufferSize(), 10, 30, 1, 17));
        items.add(new TextItem(3, getString(via.mod.R.string.ea)));
        // Item order here fixes the on-screen order, and the delegates below are registered per
        // item class.
        adapter = new MultiTypeAdapter(items);

        adapter.register(HeaderItem.class, new HeaderDelegate());
        ItemDelegate switchDelegate = new SwitchDelegate();
        switchDelegate.setClickListener((ItemClickListener<SwitchItem>) (itemView, pos, item) -> onSwitchToggled(itemView, pos, item));
        adapter.register(SwitchItem.class, switchDelegate);

        SeekRowAdapter seekDelegate = new SeekRowAdapter();
        // The seek progress and the toggle row's value below both go to setBufferSize.
        seekDelegate.setProgressListener(progress -> setPortValue(progress));
        adapter.register(SeekItem.class, seekDelegate);

        ItemDelegate textDelegate = new TextDelegate();
        textDelegate.setClickListener((ItemClickListener<TextItem>) (itemView, pos, item) -> onEditItemClicked(itemView, pos, item));
        adapter.register(TextItem.class, textDelegate);

        ToggleItemDelegate toggleDelegate = new ToggleItemDelegate();
        toggleDelegate.setEnabledState(settings.getToggleOptions());
        toggleDelegate.setClickListener(progress -> setBufferSize(progress));
        adapter.register(ToggleItem.class, toggleDelegate);

        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onSetupToolbar(ToolbarBuilder builder) {
        super.onSetupToolbar(builder);
        HintUtils.setTitleRes(builder, via.mod.R.string.oy);
    }

    private void onEditItemClicked(View view, int pos, TextItem item) {
        openEditTextDialog();
    }

    public final void openEditTextDialog() {
        FragmentManager fm = getParentFragmentManager();
        // The listener is registered on the parent manager before the editor opens and is removed
        // in onEditTextResult, so each opening handles one result.
        fm.setFragmentResultListener("edit_text_result", this,
                (requestKey, result) -> onEditTextResult(fm, requestKey, result));
        // The editor starts from the stored host text.
        Bundle args = TextEditFragment.newArguments(
                getString(via.mod.R.string.ea),
                settings.getHostText(),
                getString(via.mod.R.string.ea), true);
        FragmentNavigator.openWithArgs(this, TextEditFragment.class, args);
    }

    private void onSwitchToggled(View view, int pos, SwitchItem item) {
        // The new state is the opposite of the shown one. The row is updated and rebound here,
        // before the snapshot is saved, since the list is not rebuilt from settings.
        boolean isOn = !item.isChecked();
        item.setChecked(isOn);
        adapter.notifyItemChanged(pos);

        SettingsSnapshot snapshot = settings.getSnapshot();
        snapshot.setEnabled(isOn);
        settings.saveSettings(snapshot);
    }

    private void onEditTextResult(FragmentManager fm, String requestKey, Bundle result) {
        // A null text leaves the host unchanged and raises no flag; the listener is cleared in
        // both cases.
        String host = result.getString("text", null);
        if (host != null) {
            settings.setHost(host);
            AppStateManager.getInstance().setSettingsChanged(true);
        }
        fm.clearFragmentResultListener("edit_text_result");
    }

    /**
     * Marks settings changed on every progress report, whether or not the value differs.
     */
    private void setPortValue(int progress) {
        settings.setBufferSize(progress);
        AppStateManager.getInstance().setSettingsChanged(true);
    }

    private void setBufferSize(int progress) {
        settings.setBufferSize(progress);
        AppStateManager.getInstance().setSettingsChanged(true);
    }
}
