/*
 * Shows the pages held by a shared ChooserViewModel as a checkable list under a title line, with a
 * text shown in the list's place when it is empty. The view model is taken from the parent
 * fragment, so this page shares its state with sibling pages. Tapping a row makes that page the
 * selected one and switches the view model to mode 1, and toggling a row's checkbox reports the
 * new state through updateChecked. The items and checked observers keep the adapter in sync, the
 * latter by updating only the row for the view model's current page id.
 */
package app.selection.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.recyclerview.widget.RecyclerView;

import app.browser.common.sheet.BaseEditFragment;
import app.browser.common.style.AnimationUtils;
import app.browser.common.style.EditTextUtils;
import app.url.util.ScrollUtils;
import app.browser.common.widget.SelectionRecyclerView;
import app.graphics.DrawableUtils;

import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;
import java.util.List;

import app.webutil.UrlUtils;
import lib.toolkit.engine.data.model.PageInfo;
import lib.toolkit.ui.adapter.SimpleAdapter;
import core.kit.ui.holder.ViewHolder;
import lib.common.ui.builder.ViewBuilder;
import app.dialog.DialogBuilder;
import lib.common.ui.util.FocusUtils;
import lib.common.ui.util.ResUtils;
import lib.common.ui.util.ThemeUtils;
import lib.toolkit.ui.widget.RowView;

import mark.via.common.widget.SizedLinearLayoutManager;

import via.mod.R;

public class CheckableListFragment extends BaseEditFragment {
    public ChooserViewModel viewModel;
    public RecyclerView itemList;
    public TextView titleView;
    public ImageView addButton;
    public TextView emptyView;
    public SimpleAdapter<PageInfo> adapter;

    @Override
    public void A1(Bundle savedInstanceState) {
        super.A1(savedInstanceState);
        if (getParentFragment() != null) {
            viewModel = new ViewModelProvider(getParentFragment()).get(ChooserViewModel.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Ids are generated at runtime so the relative rules between the title, button, list and
        // empty text can refer to each other.
        int titleId = FocusUtils.newId();
        int addId = FocusUtils.newId();
        // The values -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        titleView = new ViewBuilder<>(new TextView(requireContext()), new RelativeLayout.LayoutParams(-1, -2))
                .setId(titleId)
                .setMarginDp(1, 16)
                .addRule(4, addId)
                .configure(this::styleTitleView)
                .build();
        // Starts hidden and nothing in this class makes it visible, though its click listener is
        // still set.
        addButton = new ViewBuilder<>(new ImageView(requireContext()), new RelativeLayout.LayoutParams(-2, -2))
                .setId(addId)
                .setMinWidthDp(1, 48)
                .setImageDrawable(ResUtils.getDrawable(requireContext(), R.drawable.o))
                .setMarginDp(1, 13)
                .setVisibility(View.GONE)
                .addRule(16, titleId)
                .addRule(128, titleId)
                .configure(this::styleAddButton)
                .build();
        itemList = new ViewBuilder<>(new SelectionRecyclerView(requireContext()), new RelativeLayout.LayoutParams(-1, -2))
                .addRule(32, titleId)
                .configure(this::configureList)
                .build();
        // The list and the empty text share the same placement; updateList shows exactly one of
        // them.
        emptyView = new ViewBuilder<>(new TextView(requireContext()), new RelativeLayout.LayoutParams(-1, -2))
                .setMinHeightDp(1, 100)
                .addRule(32, titleId)
                .configure(this::styleEmptyView)
                .build();
        RelativeLayout root = new ViewBuilder<>(new RelativeLayout(requireContext()), new FrameLayout.LayoutParams(-1, -1))
                .build();
        root.addView(titleView);
        root.addView(addButton);
        root.addView(itemList);
        root.addView(emptyView);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        View view = getView();
        if (view != null) {
            // A new layout pass on each resume lets the wrap-content title and list be measured
            // again.
            view.requestLayout();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter starts empty and is filled by the itemsLiveData observer.
        adapter = new SimpleAdapter<PageInfo>(new ArrayList<>()) {
            @Override
            public View createView(Context context, ViewGroup parent) {
                return new ViewBuilder<>(new RowView(context), new FrameLayout.LayoutParams(-1, -2))
                        .setMarginDp(1, 16)
                        .configure(this::styleRow)
                        .build();
            }

            @Override
            public void bindView(ViewHolder holder, final PageInfo item, int position) {
                // Holders are reused for different pages, so the checkbox is looked up by
                // RowView.CHECK on every bind.
                RowView row = (RowView) holder.itemView;
                holder.setText(RowView.TITLE, item.getTitle());
                CheckBox check = (CheckBox) row.findViewById(RowView.CHECK);
                // Detach the listener so rebinding does not report a change
                check.setOnCheckedChangeListener(null);
                check.setChecked(item.isChecked());
                // The listener captures this bind's item, so a toggle always reports the page
                // currently shown in the row.
                check.setOnCheckedChangeListener((button, checked) -> onRowChecked(item, button, checked));
            }

            private void onRowChecked(PageInfo pageInfo, CompoundButton button, boolean checked) {
                // Only the view model is notified here; the row's PageInfo is not modified.
                getViewModel(CheckableListFragment.this).updateChecked(pageInfo, checked);
            }

            private void styleRow(RowView row) {
                TextView title = (TextView) row.findViewById(RowView.TITLE);
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, AnimationUtils.getNameSize(CheckableListFragment.this.requireContext()));
                ScrollUtils.setupSubText(title);
                // Rows show no icon. The checkbox is made clickable and focusable and gets a 24 dp
                // touch area so it reacts separately from the row click.
                row.findViewById(RowView.ICON).setVisibility(View.GONE);
                CheckBox check = (CheckBox) row.findViewById(RowView.CHECK);
                check.setClickable(true);
                check.setFocusable(true);
                FocusUtils.setTouchSize(check, FocusUtils.dpToPx(CheckableListFragment.this.requireContext(), 24.0F));
            }
        };
        adapter.setOnItemClickListener(this::onRowClick);
        itemList.setAdapter(adapter);
        addButton.setOnClickListener(this::onAddClick);
        // An empty host keeps the generic title; otherwise the title is formatted with the host.
        String host = UrlUtils.getHost(viewModel.getUrl());
        titleView.setText(host.isEmpty() ? Y0(R.string.qy) : Z0(R.string.vw, host));
        // Both observers are tied to the view lifecycle, so they stop with the view and are
        // registered again for a new one.
        viewModel.itemsLiveData.observe(getViewLifecycleOwner(), this::updateList);
        viewModel.checkedLiveData.observe(getViewLifecycleOwner(), this::onCheckedChanged);
    }

    private void onRowClick(View view, int position) {
        // The tapped page becomes the selected page before mode 1 is set, so whatever reacts to
        // the mode sees the new selection.
        PageInfo item = adapter.getItem(position);
        viewModel.setSelectedPage(item);
        viewModel.setMode(1);
    }

    private void onAddClick(View view) {
        viewModel.selectItem(new DialogBuilder.ListItem(0, null));
    }

    private void updateList(List<PageInfo> items) {
        // Visibility is recomputed on each update: an empty list hides the recycler and shows the
        // empty text.
        adapter.setItems(items);
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        itemList.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void onCheckedChanged(Boolean checked) {
        // Applies the change to the row whose page id equals the view model's current page id.
        setItemChecked(viewModel.getPageId(), checked);
    }

    /**
     * Linear scan by page id that returns the first match when ids repeat, and -1 when nothing
     * matches.
     */
    public final int findPositionById(int pageId) {
        int count = adapter.getItemCount();
        for (int i = 0; i < count; i++) {
            if (adapter.getItem(i).getId() == pageId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A null item ends the call with no change. Otherwise the flag is set on the adapter's own
     * PageInfo and only that position is rebound, which runs bindView with the listener detached
     * so no change is reported back.
     */
    public final void setItemChecked(int pageId, boolean checked) {
        int position = findPositionById(pageId);
        PageInfo item = adapter.getItem(position);
        if (item == null) {
            return;
        }
        item.setChecked(checked);
        adapter.notifyItemChanged(position);
    }

    private void styleTitleView(TextView view) {
        view.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, AnimationUtils.getTitleSize(requireContext()));
        view.setTextColor(ThemeUtils.resolveColor(requireContext(), R.attr.ab));
        // This generic title is replaced in onViewCreated once the URL's host is known.
        view.setText(R.string.qy);
        EditTextUtils.applyStyle(view);
        ScrollUtils.setupText(view);
    }

    private void styleAddButton(ImageView view) {
        view.setImageDrawable(DrawableUtils.createIcon(requireContext(), R.drawable.az, R.string.sx));
        view.setColorFilter(ThemeUtils.resolveColor(requireContext(), R.attr.a8));
        view.setContentDescription(Y0(R.string.b3));
    }

    /**
     * The layout manager bounds the list height. The maximum is the smaller of half the screen
     * width and 600 dp, and the minimum is the smaller of a fifth of the screen width and 200 dp.
     * On a 1080 px wide screen the width terms are 540 and 216 px.
     */
    private void configureList(SelectionRecyclerView recycler) {
        SizedLinearLayoutManager manager = new SizedLinearLayoutManager(requireContext());
        int maxHeight = Math.min(FocusUtils.getScreenWidth(requireContext()) / 2, FocusUtils.dpToPx(requireContext(), 600.0F));
        int minHeight = Math.min(FocusUtils.getScreenWidth(requireContext()) / 5, FocusUtils.dpToPx(requireContext(), 200.0F));
        manager.setMaxHeight(maxHeight);
        manager.setMinHeight(minHeight);
        recycler.setLayoutManager(manager);
        ScrollUtils.setupRecycler(recycler);
        ScrollUtils.setupOverScroll(recycler);
    }

    private void styleEmptyView(TextView view) {
        ScrollUtils.setupEmptyText(view);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, AnimationUtils.getEmptySize(requireContext()));
        view.setTextColor(ThemeUtils.resolveColor(requireContext(), R.attr.ab));
        // Hidden at first; updateList decides its visibility.
        view.setVisibility(View.GONE);
        view.setGravity(Gravity.CENTER);
    }

    /**
     * Static accessor the adapter's checkbox callback uses to reach the view model.
     */
    public static ChooserViewModel getViewModel(CheckableListFragment fragment) {
        return fragment.viewModel;
    }
}
