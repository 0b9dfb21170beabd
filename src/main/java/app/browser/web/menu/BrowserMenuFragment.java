/*
 * Builds the list once in onViewCreated from the saved menu ids and the full set of item ids,
 * shows each item as a checkbox row, and rewrites the saved menu after every tap. The saved order
 * is the order of the items list, which does not change while the screen is shown, so items ticked
 * later end up after the ones already in the menu.
 */
package app.browser.web.menu;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import app.browser.common.base.BaseFragment;
import app.browser.data.prefs.AppSettings;
import app.core.SettingsProvider;
import app.url.util.HintUtils;
import browser.menu.BrowserMenuItems;
import browser.menu.BrowserMenuWrapper;
import lib.ui.kit.bar.TitleBar;
import via.mod.R;

/**
 * Chooses the main menu's items: every item the menu can offer, the ones in the menu first in
 * their order; a tap adds or removes one and the menu order is saved at once.
 */
public class BrowserMenuFragment extends BaseFragment {
    public final List<BrowserMenuWrapper> items = new ArrayList<>();
    private final AppSettings settings = SettingsProvider.getSettings();

    @Override
    public void setupToolbar(TitleBar toolbar) {
        HintUtils.setTitle(toolbar, R.string.ed);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The TreeSet sorts the remaining ids in ascending order and lets each saved id be used
        // once: a saved id that is unknown or repeated fails remove and is dropped.
        TreeSet<Integer> rest = new TreeSet<>(BrowserMenuItems.getAllItemIds());
        for (int id : settings.getMenuItems()) {
            if (rest.remove(id)) {
                items.add(wrap(id, true));
            }
        }
        for (int id : rest) {
            items.add(wrap(id, false));
        }
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                CheckBox row = new CheckBox(parent.getContext());
                row.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                BrowserMenuWrapper item = items.get(position);
                CheckBox row = (CheckBox) holder.itemView;
                row.setText(item.getTitle());
                row.setCompoundDrawablesRelativeWithIntrinsicBounds(item.getIcon(), null, null, null);
                row.setChecked(item.isAdded());
                // A CheckBox flips its own state before the click listener runs, so isChecked here
                // is already the new state.
                row.setOnClickListener(v -> {
                    item.setAdded(row.isChecked());
                    save();
                });
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        });
    }

    private BrowserMenuWrapper wrap(int id, boolean added) {
        app.core.browser.menuview.MenuItem item = BrowserMenuItems.createMenuItem(requireContext(), id);
        return new BrowserMenuWrapper(id, item.getIcon(), item.getTitle(), added);
    }

    private void save() {
        // Example: saved menu [5, 2] and all ids {1, 2, 5, 7} give the list 5, 2, 1, 7; ticking 7
        // saves [5, 2, 7], and then unticking 2 saves [5, 7].
        List<Integer> ids = new ArrayList<>();
        for (BrowserMenuWrapper item : items) {
            if (item.isAdded()) {
                ids.add(item.getId());
            }
        }
        int[] order = new int[ids.size()];
        for (int i = 0; i < order.length; i++) {
            order[i] = ids.get(i);
        }
        settings.setMenuItems(order);
    }
}
