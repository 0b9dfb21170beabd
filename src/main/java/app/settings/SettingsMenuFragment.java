/*
 * Shows the top-level settings menu as a list of ids and opens the matching settings screen when a
 * row is tapped. buildMenuItems decides which rows exist by reading developer mode from
 * AppSettings, and updateItems applies a new list through DiffUtil so rows animate in and out.
 * Five quick taps on the toolbar title flip developer mode, save it and rebuild the menu, which
 * adds or removes two rows. openSection turns a row id into a fragment class for NavUtils.
 */
package app.settings;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import androidx.recyclerview.widget.DefaultItemAnimator;

import lib.kit.ui.adapter.MultiTypeAdapter;
import core.kit.ui.items.ItemViewBinder;
import core.kit.ui.items.ListDiffCallback;
import lib.ui.list.ListItem;
import lib.ui.kit.item.OnItemClickListener;
import core.kit.ui.items.SettingBinder;
import core.kit.ui.util.NavUtils;
import support.ui.kit.view.Toolbar;

import app.browser.common.base.BaseFragment;
import app.url.util.HintUtils;
import app.core.SettingsProvider;
import app.home.HomeFragment;
import app.browser.data.prefs.AppSettings;
import app.main.data.prefs.SettingsState;
import app.checklist.ScriptListFragment;
import app.proxy.ui.MainSettingsFragment;

import via.mod.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SettingsMenuFragment extends BaseFragment {

	/**
	 * The previous title tap, in elapsedRealtime milliseconds; stays 0 until the first tap.
	 */
	public long lastTapTime = 0L;
	/**
	 * Length of the current run of quick title taps.
	 */
	public int tapCount = 0;
	public MultiTypeAdapter adapter;
	public AppSettings settings;

	private void onItemClicked(View v, int position, ListItem item) {
		openSection(item);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		settings = SettingsProvider.getSettings();

		adapter = new MultiTypeAdapter(Collections.emptyList());

		ItemViewBinder listItemBinder = new SettingBinder();
		listItemBinder.setOnItemClickListener((OnItemClickListener<ListItem>) (v, position, item) -> onItemClicked(v, position, item));
		adapter.register(ListItem.class, listItemBinder);

		recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setAdapter(adapter);

		// The adapter starts empty, so the first diff reports every row as inserted.
		updateItems(buildMenuItems());
	}

	@Override
	public void setupToolbar(Toolbar toolbar) {
		HintUtils.setTitle(toolbar, R.string.qr);
		View titleView = toolbar.findViewById(Toolbar.titleId);
		if (titleView != null) {
			// Attached only when the toolbar has a view under Toolbar.titleId; without it the
			// hidden toggle can't be reached.
			titleView.setOnClickListener(this::onHiddenTapped);
		}
	}

	// Five quick taps on the title toggle the hidden menu entry
	private void onHiddenTapped(View v) {
		long now = SystemClock.elapsedRealtime();
		// Example: taps at 0, 300, 700, 1100 and 1400 ms each come less than 500 ms after the
		// previous one, giving counts 1 to 5. A gap of 500 ms or more starts over at 1.
		if (now - lastTapTime < 500) {
			tapCount++;
		} else {
			tapCount = 1;
		}
		lastTapTime = now;
		if (tapCount != 5) {
			return;
		}
			// The state is read, flipped and written back through settings.setState so the change
			// persists; resetting the count makes a sixth tap start a new run.
			SettingsState state = settings.getState();
			state.setDeveloperMode(!state.isDeveloperMode());
			settings.setState(state);
			tapCount = 0;
			updateItems(buildMenuItems());
	}

	/**
	 * Row ids are the keys openSection switches on; the two developer-mode rows sit between ids 9
	 * and 5.
	 */
	public final List<Object> buildMenuItems() {
		List<Object> items = new ArrayList<>();
		items.add(new ListItem(1, Y0(R.string.qv)));
		items.add(new ListItem(8, Y0(R.string.qz)));
		items.add(new ListItem(2, Y0(R.string.qx)));
		items.add(new ListItem(3, Y0(R.string.qt)));
		items.add(new ListItem(9, Y0(R.string.qy)));
		if (settings.getState().isDeveloperMode()) {
			items.add(new ListItem(12, Y0(R.string.hf)));
			items.add(new ListItem(11, Y0(R.string.webview_proxy)));
		}
		items.add(new ListItem(5, Y0(R.string.qs)));
		return items;
	}

	/**
	 * Returns quietly if called before onViewCreated has created the adapter. The diff is computed
	 * from the old adapter list before setItems replaces it; computed afterwards, it would compare
	 * the new list with itself.
	 */
	public final void updateItems(List<Object> items) {
		if (adapter == null) {
			return;
		}
		androidx.recyclerview.widget.DiffUtil.DiffResult result = androidx.recyclerview.widget.DiffUtil.calculateDiff(new ListDiffCallback(adapter.getItems(), items));
		adapter.setItems(items);
		result.dispatchUpdatesTo(adapter);
	}

	/**
	 * An id with no matching branch leaves opener null, and nothing opens.
	 */
	public final void openSection(ListItem item) {
		Class<?> opener = null;
		int action = item.getId();
		if (action == 1) {
			opener = GeneralSettingsFragment.class;
		} else if (action == 2) {
			opener = ToggleListFragment.class;
		} else if (action == 3) {
			opener = SettingsFragment.class;
		} else if (action == 5) {
			opener = AboutFragment.class;
		} else if (action == 8) {
			opener = HomeFragment.class;
		} else if (action == 10) {
			opener = MainSettingsFragment.class;
		} else if (action == 9) {
			opener = ScriptListFragment.class;
		} else if (action == 12) {
			opener = SettingsListFragment.class;
		} else if (action == 11) {
			opener = ProxySettingsFragment.class;
		}
        if (opener != null) {
            NavUtils.open(this, opener);
        }
	}
}
