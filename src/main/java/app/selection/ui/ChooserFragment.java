/*
 * Shows the actions for the page selected in the shared ChooserViewModel: a bold title carrying
 * the page's title, a list of menu items, and a button beside the title. Whenever the selected
 * page or the tag map changes, buildItems recreates the items from the page's checked state, the
 * URL and the view model's tags. A change of the checked flag only rewrites the first item's text.
 * Tapping an item forwards it to selectItem, and the button switches the view model to mode 0.
 */
package app.selection.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.util.TypedValue;

import androidx.recyclerview.widget.RecyclerView;

import app.browser.common.sheet.BaseEditFragment;
import app.browser.common.style.AnimationUtils;
import app.browser.common.style.EditTextUtils;
import app.url.util.ScrollUtils;
import app.browser.common.widget.SelectionRecyclerView;
import app.graphics.DrawableUtils;

import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.webutil.UrlUtils;
import lib.toolkit.engine.data.model.PageInfo;
import lib.toolkit.ui.adapter.ListAdapter;
import core.kit.ui.holder.ViewHolder;
import lib.toolkit.ui.adapter.ViewTypes;
import lib.common.ui.builder.ViewBuilder;
import app.dialog.DialogBuilder;
import lib.common.ui.util.FocusUtils;
import lib.common.ui.util.ResUtils;
import lib.common.ui.util.ThemeUtils;

import mark.via.common.widget.SizedLinearLayoutManager;

import via.mod.R;

public class ChooserFragment extends BaseEditFragment {
    public ChooserViewModel viewModel;
    public RecyclerView listView;
    public TextView titleView;
    public ImageView addButton;
    public ListAdapter<DialogBuilder.ListItem> adapter;

    @Override
    public void A1(Bundle savedInstanceState) {
        super.A1(savedInstanceState);
        if (getParentFragment() != null) {
            // Uses the same parent-scoped lookup as the list page, so both read and write one view
            // model.
            viewModel = new ViewModelProvider(getParentFragment()).get(ChooserViewModel.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int titleId = FocusUtils.newId();
        int addId = FocusUtils.newId();
        titleView = new ViewBuilder<>(new TextView(requireContext()), new RelativeLayout.LayoutParams(-1, -2))
                .setId(titleId)
                .setPaddingDp(1, 6, 16, 16, 16)
                .addRule(2, addId)
                .configure(this::styleTitleView)
                .build();
        // The button is 48 dp wide and positioned by rules relative to the title.
        addButton = new ViewBuilder<>(new ImageView(requireContext()), new RelativeLayout.LayoutParams(FocusUtils.dpToPx(requireContext(), 48.0F), -2))
                .setId(addId)
                .setImageDrawable(ResUtils.getDrawable(requireContext(), R.drawable.o))
                .setMarginDp(1, 13)
                .addRule(16, titleId)
                .addRule(128, titleId)
                .configure(this::styleAddButton)
                .build();
        listView = new ViewBuilder<>(new SelectionRecyclerView(requireContext()), new RelativeLayout.LayoutParams(-1, -2))
                .addRule(32, titleId)
                .configure(this::configureList)
                .build();
        RelativeLayout root = new ViewBuilder<>(new RelativeLayout(requireContext()), new FrameLayout.LayoutParams(-1, -1))
                .build();
        root.addView(titleView);
        root.addView(listView);
        // Added last so it is drawn above the title and list where they overlap.
        root.addView(addButton);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        View view = getView();
        if (view != null) {
            view.requestLayout();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        addButton.setOnClickListener(this::onAddClick);
        // Starts with an empty immutable list, which buildItems replaces through setItems.
        adapter = new ListAdapter<DialogBuilder.ListItem>(ViewTypes.createDefault(), Collections.emptyList()) {
            @Override
            public void bindView(ViewHolder holder, DialogBuilder.ListItem item, int position) {
                holder.setText(ViewTypes.TEXT, item.getText());
            }
        };
        adapter.setOnItemClickListener(this::onItemClick);
        listView.setAdapter(adapter);
        // pageLiveData drives the title and the first full build; the tag map observer rebuilds
        // with the currently selected page.
        viewModel.pageLiveData.observe(getViewLifecycleOwner(), this::bindHeader);
        viewModel.checkedLiveData.observe(getViewLifecycleOwner(), this::onStarredChanged);
        viewModel.tagMapLiveData().observe(getViewLifecycleOwner(), this::onTagMapChanged);
    }

    /**
     * Items and their indexes are: 2, whose text depends on whether the page is checked, then 1,
     * an optional 4, then 3, then one item per tag with index -1. Item 4 appears only for a
     * checked page whose URL passes hasHttpScheme and whose host is longer than three characters.
     * For example, a.b (3 characters) is left out while ab.cd is shown. A null page counts as
     * unchecked.
     */
    public final void buildItems(PageInfo pageInfo, List<String> tags) {
        List<DialogBuilder.ListItem> items = new ArrayList<>();
        boolean starred = pageInfo != null && pageInfo.isChecked();
        items.add(new DialogBuilder.ListItem(2, Y0(starred ? R.string.h2 : R.string.fp)));
        items.add(new DialogBuilder.ListItem(1, Y0(R.string.x)));
        String host = null;
        if (starred && UrlUtils.hasHttpScheme(viewModel.getUrl())) {
            host = UrlUtils.getHost(viewModel.getUrl());
        }
        if (starred && host != null && host.length() > 3) {
            items.add(new DialogBuilder.ListItem(4, Z0(R.string.h9, host)));
        }
        items.add(new DialogBuilder.ListItem(3, Y0(R.string.au)));
        // A null or empty tag list adds nothing.
        if (tags != null && !tags.isEmpty()) {
            for (String tag : tags) {
                items.add(new DialogBuilder.ListItem(-1, tag));
            }
        }
        adapter.setItems(items);
    }

    private void onItemClick(View view, int position) {
        DialogBuilder.ListItem item = adapter.getItem(position);
        viewModel.selectItem(item);
    }

    private void onAddClick(View view) {
        // Mode 0 here is the counterpart of the list page setting mode 1 when a row is tapped.
        viewModel.setMode(0);
    }

    private void onTagMapChanged(Map<?, ?> tags) {
        // The map itself is not read; the items are rebuilt from the selected page and the view
        // model's tag list.
        buildItems(viewModel.getSelectedPage(), viewModel.getTags());
    }

    private void styleTitleView(TextView view) {
        view.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, AnimationUtils.getTitleSize(requireContext()));
        view.setTextColor(ThemeUtils.resolveColor(requireContext(), R.attr.ab));
        // Placeholder until bindHeader sets the page title.
        view.setText(R.string.qy);
        EditTextUtils.applyStyle(view);
        ScrollUtils.setupText(view);
    }

    private void styleAddButton(ImageView view) {
        view.setImageDrawable(DrawableUtils.createIcon(requireContext(), R.drawable.b2, R.string.sy));
        view.setContentDescription(Y0(R.string.me));
        view.setColorFilter(ThemeUtils.resolveColor(requireContext(), R.attr.a8));
    }

    private void configureList(SelectionRecyclerView recycler) {
        SizedLinearLayoutManager manager = new SizedLinearLayoutManager(requireContext());
        int maxHeight = Math.min(FocusUtils.getScreenWidth(requireContext()) / 2, FocusUtils.dpToPx(requireContext(), 600.0F));
        // The minimum uses a quarter of the screen width here, against a fifth on the list page;
        // the maximum is the same on both.
        int minHeight = Math.min(FocusUtils.getScreenWidth(requireContext()) / 4, FocusUtils.dpToPx(requireContext(), 200.0F));
        manager.setMaxHeight(maxHeight);
        manager.setMinHeight(minHeight);
        recycler.setLayoutManager(manager);
        ScrollUtils.setupRecycler(recycler);
        ScrollUtils.setupOverScroll(recycler);
    }

    private void bindHeader(PageInfo pageInfo) {
        // Expects a non-null page, since its title is read directly.
        titleView.setText(pageInfo.getTitle());
        buildItems(pageInfo, viewModel.getTags());
    }

    // Item 0 is the enable/disable entry added first in buildItems
    public final void onStarredChanged(boolean starred) {
        // Rewrites the text in place and rebinds only row 0; the optional host item changes only
        // on the next full rebuild.
        adapter.getItem(0).setText(Y0(starred ? R.string.h2 : R.string.fp));
        adapter.notifyItemChanged(0);
    }
}
