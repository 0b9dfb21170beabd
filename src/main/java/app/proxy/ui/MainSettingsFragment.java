/*
 * Builds the top-level settings list, with one row per setting and a summary of its current value,
 * and opens a sub-screen when a row is tapped. The list is built on an IO thread from AppSettings
 * and its prefs, then applied on the main thread through a DiffUtil pass. This happens when the
 * view is created and again whenever the fragment is shown after being hidden. Row ids link the
 * two halves: buildSettingsItems assigns them, and openSettingsItem switches on them to pick the
 * target fragment.
 */
package app.proxy.ui;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.core.Single;

import app.browser.common.base.BaseFragment;
import app.browser.common.rx.LifecycleTransformer;
import app.url.util.HintUtils;
import app.url.util.TextUtils2;
import app.browser.data.prefs.AppSettings;
import app.browser.data.prefs.PrefsEditor;
import app.browser.data.choice.model.ChoiceItem;
import app.core.SettingsProvider;
import app.settings.SavedItemsFragment;

import lib.kit.ui.adapter.MultiTypeAdapter;
import lib.ui.kit.bar.TitleBar;
import lib.ui.kit.item.HeaderItem;
import support.ui.kit.item.HeaderItemBinder;
import lib.kit.ui.item.ItemBinder;
import lib.ui.kit.item.ItemDiffCallback;
import lib.ui.kit.item.OnItemClickListener;
import lib.ui.kit.item.TextItem;
import support.ui.kit.item.TextItemBinder;
import lib.ui.util.Navigator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

import via.mod.R;

public class MainSettingsFragment extends BaseFragment {
    public MultiTypeAdapter adapter;
    public AppSettings settings;

    @Override
    public void K1(boolean hidden) {
        super.K1(hidden);
        if (!hidden) {
            loadItems();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // settings is assigned before loadItems() runs, because buildSettingsItems reads it.
        settings = SettingsProvider.getSettings();
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new MultiTypeAdapter(Collections.emptyList());

        ItemBinder detail = new TextItemBinder();
        // Only TextItem rows get a click listener; header rows are not clickable.
        detail.setOnItemClickListener((OnItemClickListener<TextItem>) this::openSettingsItem);
        adapter.register(TextItem.class, detail);
        adapter.register(HeaderItem.class, new HeaderItemBinder());
        recyclerView.setAdapter(adapter);
        loadItems();
    }

    @Override
    public void setupToolbar(TitleBar event) {
        super.setupToolbar(event);
        HintUtils.setTitle(event, getString(R.string.rb));
    }

    // builds the list off the main thread and shows it on the main thread
    public final void loadItems() {
        // The subscription is tied to the view lifecycle owner through LifecycleTransformer, and
        // an error thrown while building the list is logged through Timber.
        Single.fromCallable(this::buildSettingsItems)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(LifecycleTransformer.<List<Object>>bind(getViewLifecycleOwner()))
                .subscribe(this::submitItems, Timber::e);
    }

    public final void submitItems(List<Object> items) {
        // The diff is taken against the adapter's current items before setItems replaces them,
        // then the changes are dispatched to the adapter.
        DiffUtil.DiffResult result =
                DiffUtil.calculateDiff(new ItemDiffCallback(adapter.getItems(), items));
        adapter.setItems(items);
        result.dispatchUpdatesTo(adapter);
    }

    /**
     * Runs on the IO thread when called from loadItems. Ids are unique per row but do not follow
     * display order, and each one must match its case in openSettingsItem.
     */
    public final List<Object> buildSettingsItems() {
        PrefsEditor s = settings.getPrefs();
        List<Object> list = new ArrayList<>();

        list.add(new TextItem(1, getString(R.string.bo)));
        list.add(new HeaderItem(getString(R.string.d2)));
        list.add(new TextItem(14, getString(R.string.rg),
                String.format(Locale.ROOT, "%d%%", settings.getZoomPercent())));
        List<ChoiceItem> items = TextUtils2.getChoices(requireContext());
        // The summary is the title of the choice whose id matches getUserAgentId(); if no choice
        // matches, it stays null.
        int searchEngineId = settings.getUserAgentId();
        String searchEngineName = null;
        for (ChoiceItem item : items) {
            if (item.getId() == searchEngineId) {
                searchEngineName = item.getTitle();
                break;
            }
        }
        list.add(new TextItem(3, getString(R.string.b_), searchEngineName));
        list.add(new TextItem(17, getString(R.string.ac),
                s.isDomainRulesEnabled() ? getString(R.string.mz) : getString(R.string.mw)));
        String textCookie = yesNoText(s.isCookiesEnabled());
        // The restricted state overrides the plain yes/no cookie summary.
        if (s.isCookiesRestricted()) {
            textCookie = getString(R.string.jm);
        }
        list.add(new TextItem(2, getString(R.string.jh), textCookie));
        list.add(new TextItem(8, getString(R.string.ki),
                yesNoText(s.isLocationEnabled())));
        String textAds = yesNoText(s.isAdBlockEnabled());
        // When ad blocking is on but not in simple mode, a separate string replaces the yes text.
        if (s.isAdBlockEnabled() && !s.isAdBlockSimple()) {
            textAds = getString(R.string.e0);
        }
        list.add(new TextItem(9, getString(R.string.dy), textAds));
        list.add(new TextItem(10, getString(R.string.oh),
                getString(s.isRequestHeaderEnabled() ? R.string.c4 : R.string.ch)));
        list.add(new HeaderItem(getString(R.string.d1)));
        list.add(new TextItem(12, getString(R.string.cd),
                s.isWebStoreEnabled() ? getString(R.string.mz) : getString(R.string.mw)));
        list.add(new HeaderItem(getString(R.string.d3)));
        list.add(new TextItem(4, getString(R.string.dg),
                levelText(s.getBlackListLevel())));
        list.add(new TextItem(11, getString(R.string.n5),
                levelText(s.getWhiteListLevel())));
        list.add(new TextItem(5, getString(R.string.l2),
                onOffText(s.isProxyEnabled())));
        list.add(new TextItem(6, getString(R.string.cq),
                onOffText(s.isAppDnsEnabled())));
        list.add(new TextItem(7, getString(R.string.m4),
                onOffText(s.isAppListEnabled())));
        list.add(new TextItem(13, getString(R.string.o4),
                s.isProxyAdvancedEnabled() ? yesNoText(true) : getString(R.string.o9)));
        list.add(new TextItem(15, getString(R.string.xj),
                yesNoText(s.isBuiltinSearchEngineEnabled())));

        list.add(new HeaderItem(getString(R.string.qt)));
        list.add(new TextItem(16, getString(R.string.oq),
                s.isAppBlockAdsEnabled() ? getString(R.string.mz) : getString(R.string.mw)));

        return list;
    }

    /**
     * Returns the same false string as yesNoText, differing only in the true string.
     */
    public final String onOffText(boolean onOff) {
        return getString(onOff ? R.string.c4 : R.string.ch);
    }

    public final String yesNoText(boolean yesNo) {
        return getString(yesNo ? R.string.bw : R.string.ch);
    }

    /**
     * Levels 1 and 2 map to the yes and no text, level 3 to the on string, and any other value to
     * an empty summary; for example, level 2 gives yesNoText(false).
     */
    public final String levelText(int level) {
        switch (level) {
            case 1:
            case 2:
                return yesNoText(level == 1);
            case 3:
                return getString(R.string.c4);
            default:
                return "";
        }
    }

    public final void openSettingsItem(View view, int position, TextItem item) {
        // Each case maps one row id from buildSettingsItems to a target fragment. Ids 8 and 15,
        // and any id without a case, leave it null, so the tap does nothing.
        Class targetFragment = null;
        switch (item.getId()) {
            case 1:
                targetFragment = SavedItemsFragment.class;
                break;
            case 9:
                targetFragment = AdblockSettingsFragment.class;
                break;
            case 16:
                targetFragment = SiteToggleFragment.class;
                break;
            case 6:
                targetFragment = AppDnsFragment.class;
                break;
            case 7:
                targetFragment = AppBypassFragment.class;
                break;
            case 4:
                targetFragment = ItemFilterModeFragment.class;
                break;
            case 2:
                targetFragment = SettingsListFragment.class;
                break;
            case 8:
                targetFragment = null;
                break;
            case 13:
                targetFragment = ItemToggleFragment.class;
                break;
            case 5:
                targetFragment = AppProxyFragment.class;
                break;
            case 10:
                targetFragment = ToggleSettingsFragment.class;
                break;
            case 3:
                targetFragment = UserAgentListFragment.class;
                break;
            case 14:
                targetFragment = SiteZoomFragment.class;
                break;
            case 15:
                targetFragment = null;
                break;
            case 17:
                targetFragment = DomainRulesFragment.class;
                break;
            case 12:
                targetFragment = SwitchFragment.class;
                break;
            case 11:
                targetFragment = WhiteListFragment.class;
                break;
        }
        if (targetFragment == null) {
            return;
        }
        Navigator.open(this, targetFragment);
    }
}
