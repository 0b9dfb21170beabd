/*
 * Lists six filter options as checkable rows backed by one bitmask stored in AppSettings, where
 * row position n maps to bit 1 << n. The store is injected in onAttach, and the mask is read once
 * when the view is created. Each row tap flips its bit, writes the whole mask back and rebinds
 * that row. A toolbar item opens a help dialog.
 */
package app.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import androidx.recyclerview.widget.DefaultItemAnimator;

import app.dialog.DialogBuilder;
import common.lib.ui.item.FilterItemView;
import common.lib.ui.list.ChoiceAdapter;
import common.lib.ui.list.ChoiceViewHolder;
import lib.support.ui.toolbar.ToolbarBuilder;

import app.url.util.HintUtils;

import app.core.SettingsProvider;
import app.browser.common.base.BaseFragment;
import app.browser.data.prefs.AppSettings;

import via.mod.R;

import java.util.ArrayList;
import java.util.List;

public class FilterListFragment extends BaseFragment {
    public ChoiceAdapter<String> filterAdapter;
    /**
     * Cached copy of the persisted mask; when bit n is set, row n is shown checked.
     */
    public int selectedFlags = 0;
    public AppSettings settingsStore;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        SettingsProvider.getComponent(context).inject(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.selectedFlags = this.settingsStore.getFilterFlags();
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The order of these labels fixes which bit each one uses, so reordering the lines changes
        // which stored bit each row shows.
        List<String> labels = new ArrayList<>();
        labels.add(getString(R.string.rx));
        labels.add(getString(R.string.rs));
        labels.add(getString(R.string.ru));
        labels.add(getString(R.string.rt));
        labels.add(getString(R.string.rw));
        labels.add(getString(R.string.rv));

        this.filterAdapter = new ChoiceAdapter<String>(labels) {
            @Override
            public View onCreateItemView(Context context, ViewGroup parent) {
                FilterItemView itemView = new FilterItemView(context);
                itemView.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
                return itemView;
            }

            @Override
            public void onBindItem(ChoiceViewHolder holder, String title, int position) {
                // Shift binds tighter than &, so this tests (1 << position) & mask. With a mask of
                // 5 (binary 101), rows 0 and 2 are checked.
                holder.setChecked(FilterItemView.ID_CHECK, (1 << position & FilterListFragment.this.selectedFlags) != 0);
                holder.setText(FilterItemView.ID_TITLE, title);
                holder.setVisible(FilterItemView.ID_SUMMARY, false);
            }
        };

        this.filterAdapter.setOnItemClickListener(new ChoiceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                FilterListFragment.this.toggleBit(1 << position);
                FilterListFragment.this.filterAdapter.refreshItem(position);
            }
        });
        recyclerView.setAdapter(this.filterAdapter);
    }

    @Override
    public void setupToolbar(ToolbarBuilder toolbar) {
        super.setupToolbar(toolbar);
        HintUtils.setTitle(toolbar, getString(R.string.vn));
        toolbar.addItem(new ToolbarBuilder.Item(0, 0, null, getString(R.string.iy)), this::onHelpClick);
    }

    /**
     * Example with a mask of 5: flag 4 is set, so the mask becomes ~4 & 5 = 1; flag 2 is clear, so
     * the mask becomes 2 | 5 = 7. The new mask is saved on every toggle.
     */
    public final void toggleBit(int flag) {
        // Clear the bit if it is set, otherwise set it
        this.selectedFlags = ((flag & this.selectedFlags) == flag) ? (~flag) & this.selectedFlags : flag | this.selectedFlags;
        this.settingsStore.setFilterFlags(this.selectedFlags);
    }

    private void onHelpClick(View view) {
        DialogBuilder.create(requireContext())
            .setTitle(R.string.vn)
            .setMessage(R.string.lr)
            .setPositiveButton(android.R.string.ok, (View.OnClickListener) null)
            .show();
    }
}
