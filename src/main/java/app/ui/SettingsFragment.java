/*
 * Shows the ad-block settings as a RecyclerView of SettingItem rows and applies each click to
 * stored preferences. onViewCreated builds the rows from AppSettings and tags each with one of the
 * ID constants that onItemClick switches on. Two rows open the subscription and custom-filter
 * screens; the rest are switches written back through router. The ad-block and ID_ISG switches
 * take effect at once, while a whitelist change is only recorded and pushed to AdblockManager from
 * onPause. Both dependencies are injected in onAttach, before any view code uses them.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import lib.base.adblock.AdblockManager;
import lib.base.ui.item.SettingItem;
import lib.base.ui.item.SettingItemAdapter;
import lib.ui.kit.bar.TitleBar;
import lib.ui.util.Navigator;

import app.browser.common.base.BaseFragment;
import app.main.common.util.AsyncRunner;
import app.url.util.DeviceInfo;
import app.main.common.util.FilterSync;
import app.url.util.HintUtils;
import app.url.util.KeyboardUtils;
import app.url.util.LayoutUtils;
import app.browser.data.prefs.AppSettings;
import app.browser.data.prefs.AppStateManager;
import app.main.data.prefs.IsgPreference;
import app.main.data.prefs.PrefsEditor;
import app.browser.core.settings.SearchSettings;
import app.core.SettingsProvider;

import via.mod.R;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends BaseFragment implements SettingItemAdapter.OnItemClickListener {
    /**
     * Row ids matched in onItemClick; they must stay distinct, and the ID_ISG row exists only
     * under the condition checked in onViewCreated.
     */
    private static final int ID_AA = 1;
    private static final int ID_WL = 2;
    private static final int ID_ME = 3;
    private static final int ID_FS = 4;
    private static final int ID_ISG = 5;

    public AdblockManager presenter;
    public AppSettings router;
    public SettingItemAdapter adapter;
    /**
     * Set when the whitelist switch changes, and read in onPause to decide whether the presenter needs
     * to be updated on the way out.
     */
    public boolean pendingRefresh = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        SettingsProvider.from(context).injectSettingsFragment(this);
    }

    /**
     * Copies the stored whitelist flag into the AdblockManager. It runs on AsyncRunner from onPause,
     * not on the click itself.
     */
    private void reloadPresenter() {
        presenter.setWhitelistEnabled(router.isWhitelistEnabled());
    }

    @Override
    public void onItemClick(View view, int pos, SettingItem item) {
        int id = item.getId();
        switch (id) {
            case ID_FS:
                Navigator.open(this, SubscriptionsFragment.class);
                return;
            case ID_ME:
                Navigator.open(this, CustomFilterFragment.class);
                return;
            case ID_AA: {
                PrefsEditor editor = router.getAdblockPrefs();
                // The row's checked state is taken as the new value and stored by reading,
                // changing and writing back the prefs object.
                editor.setEnabled(item.isChecked());
                router.setAdblockPrefs(editor);
                AppStateManager.getInstance().setAdblockChanged(true);
                // The summary is rebuilt from the new state: when on, it shows the rule count and
                // the formatted last update time, otherwise the off text.
                String subTitle = item.isChecked() ? getString(R.string.adblock_summary, router.getRuleCount(), LayoutUtils.format(router.getLastUpdateTime())) : getString(R.string.adblock_off_summary);
                item.setSummary(subTitle);
                break;
            }
            case ID_ISG: {
                IsgPreference setting = router.getIsgPreference();
                setting.setEnabled(item.isChecked());
                router.setIsgPreference(setting);
                // Applied right away through FilterSync, unlike the whitelist switch.
                FilterSync.apply(getContext(), setting.isEnabled(), false);
                break;
            }
            case ID_WL:
                // The whitelist change only reaches the presenter later, in onPause. Until then the
                // flag records that the presenter is out of date.
                pendingRefresh = true;
                router.setWhitelistEnabled(item.isChecked());
                break;
            default:
                // Unknown ids return without touching the adapter; only the switch cases reach
                // refreshItem.
                return;
        }
        // Redraws only the clicked row, so the new summary and check state show without rebuilding
        // the list.
        adapter.refreshItem(pos);
    }

    @Override
    public void onPause() {
        if (pendingRefresh) {
            // The presenter update runs through AsyncRunner rather than on the main thread during
            // the pause.
            AsyncRunner.run(() -> reloadPresenter());
        }
        super.onPause();
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        List<SettingItem> items = new ArrayList<>();

        // The ad-block row's check state and summary follow the same rule as in onItemClick, so
        // the row reads the same after a toggle as after a reload.
        boolean switchActive = router.getAdblockPrefs().isEnabled();
        String aaSwitchStatus = switchActive
                ? getString(R.string.adblock_summary, router.getRuleCount(), LayoutUtils.format(router.getLastUpdateTime()))
                : getString(R.string.adblock_off_summary);
        items.add(new SettingItem(ID_AA, getString(R.string.adblock_title), aaSwitchStatus, switchActive));

        items.add(new SettingItem(ID_WL, getString(R.string.whitelist_title), getString(R.string.whitelist_summary), router.isWhitelistEnabled()));
        items.add(new SettingItem(ID_ME, getString(R.string.custom_filters_title), getString(R.string.custom_filters_summary)));
        items.add(new SettingItem(ID_FS, getString(R.string.subscriptions_title), getString(R.string.subscriptions_summary)));

        boolean isgEnabled = SearchSettings.getInstance().getConfig().isEnabled();
        // The ID_ISG row appears only when the search config is enabled and either the test
        // channel or KeyboardUtils.isEnabled() holds. It shows checked only when
        // FilterSync.isSupported() and the stored preference are both true, and is clickable only
        // when the ad-block prefs report isIsgEnabled.
        if ((DeviceInfo.isTestChannel() || KeyboardUtils.isEnabled()) && isgEnabled) {
            boolean switchEnabled = router.getAdblockPrefs().isIsgEnabled() && isgEnabled;
            SettingItem isgSwitchItem = new SettingItem(ID_ISG, getString(R.string.isg_title), getString(R.string.isg_summary), isgEnabled && FilterSync.isSupported() && router.getIsgPreference().isEnabled());
            isgSwitchItem.setEnabled(switchEnabled);
            items.add(isgSwitchItem);
        }

        this.adapter = new SettingItemAdapter(items);
        // Clicks on every row reach onItemClick through this listener.
        adapter.setOnItemClickListener(this);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        this.recyclerView.setItemAnimator(null);
        this.recyclerView.setAdapter(adapter);
    }

    @Override
    public void setupToolbar(TitleBar toolbar) {
        super.setupToolbar(toolbar);
        HintUtils.setTitle(toolbar, R.string.adblock_title);
    }

}
