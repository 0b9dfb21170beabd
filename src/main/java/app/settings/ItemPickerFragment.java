/*
 * Shows a single-choice list of numbered actions grouped under headers, and hands the chosen id
 * back to the parent fragment manager as a fragment result under TAG. createArguments builds the
 * arguments that loadItems later reads to preselect a row and to choose one of two modes. In
 * disposable mode a tap on a row submits at once and closes the screen; otherwise an added toolbar
 * action does so. selectPosition keeps at most one CheckableItem checked, and submitSelection
 * reads that row back through selectedPosition. In non-disposable mode, setupToolbar must have
 * stored the toolbar before loadItems runs.
 */
package app.settings;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import androidx.recyclerview.widget.DefaultItemAnimator;

import lib.kit.ui.adapter.MultiTypeAdapter;
import core.kit.ui.helper.BundleBuilder;
import core.kit.ui.items.CheckableBinder;
import core.kit.ui.items.CheckableItem;
import lib.ui.kit.item.HeaderBinder;
import lib.ui.kit.item.HeaderItem;
import core.kit.ui.items.ItemViewBinder;
import lib.ui.kit.item.OnItemClickListener;
import support.ui.kit.view.Toolbar;

import app.browser.common.base.BaseFragment;
import app.url.util.HintUtils;

import via.mod.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ItemPickerFragment extends BaseFragment {

	public static final String TAG = ItemPickerFragment.class.getName();
	/**
	 * Same string as TAG, which is the key that submitSelection publishes under.
	 */
	public static final String RESULT_KEY = TAG;

	public MultiTypeAdapter adapter;
	public Toolbar toolbar;
	/**
	 * Set from the "disposable" argument in loadItems; chooses between committing on tap and
	 * committing through the toolbar action.
	 */
	public boolean isDisposable = false;
	/**
	 * Adapter index of the checked row, or -1 until loadItems first selects one.
	 */
	public int selectedPosition = -1;

	/**
	 * A negative selectedId leaves "id" out, so loadItems falls back to 0 and checks the first
	 * row; false leaves "disposable" out, which reads back as false.
	 */
	public static Bundle createArguments(int selectedId, boolean disposable) {
		Bundle args = new Bundle();
		if (selectedId >= 0) {
			args.putInt("id", selectedId);
		}
		if (disposable) {
			args.putBoolean("disposable", true);
		}
		return args;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
		recyclerView.setItemAnimator(new DefaultItemAnimator());

		// Starts empty; loadItems swaps in the real list after both binders are registered.
		adapter = new MultiTypeAdapter(Collections.emptyList());

		ItemViewBinder checkableBinder = new CheckableBinder();
		checkableBinder.setOnItemClickListener((OnItemClickListener<CheckableItem>) (v, position, item) -> onItemClicked(v, position, item));
		adapter.register(CheckableItem.class, checkableBinder);

		adapter.register(HeaderItem.class, new HeaderBinder());

		recyclerView.setAdapter(adapter);
		loadItems();
	}

	@Override
	public void setupToolbar(Toolbar toolbar) {
		super.setupToolbar(toolbar);

		HintUtils.setTitleText(toolbar, Y0(R.string.qj));
		this.toolbar = toolbar;
	}

	public final void loadItems() {
		List<Object> list = new ArrayList<>();

		list.add(new CheckableItem(0, Y0(R.string.nn), false));

		list.add(new HeaderItem(Y0(R.string.st)));
		// Each id becomes a checkable row titled by ActionTitles.getTitle, and the array order is
		// the on-screen order within the group.
		int[] action_list = new int[]{5, 10, 11, 12, 13, 9, 16, 27};
		for (int id : action_list) {
			list.add(new CheckableItem(id, ActionTitles.getTitle(requireContext(),id), false));
		}

		list.add(new HeaderItem(Y0(R.string.hx)));
		action_list = new int[]{7, 8, 28, 26, 14, 15, 24, 25};
		for (int id : action_list) {
			list.add(new CheckableItem(id, ActionTitles.getTitle(requireContext(),id), false));
		}

		list.add(new HeaderItem(Y0(R.string.b9)));
		action_list = new int[]{4};
		for (int id : action_list) {
			list.add(new CheckableItem(id, ActionTitles.getTitle(requireContext(),id), false));
		}

		list.add(new HeaderItem(Y0(R.string.xu)));
		action_list = new int[]{19, 1, 20, 6, 18, 17, 2, 3};
		for (int id : action_list) {
			list.add(new CheckableItem(id, ActionTitles.getTitle(requireContext(),id), false));
		}
		adapter.setItems(list);

		// The whole list is replaced, so every row is rebound rather than diffed.
		adapter.notifyDataSetChanged();

		// Example: with id 7 the list holds index 0 (id 0), then header 1, the first group at 2 to
		// 9, header 10 and id 7 at 11, so the loop below yields 11. An id found in no group leaves
		// selected_position at 0.
		int selected_id = getArguments() == null ? 0 : getArguments().getInt("id", 0);
		isDisposable = getArguments() != null && getArguments().getBoolean("disposable", false);

		int selected_position = 0;
		for (int i = 0; i < list.size(); i++) {
			Object item = list.get(i);
			if (item instanceof CheckableItem && ((CheckableItem) item).getId() == selected_id) {
				selected_position = i;
				break;
			}
		}

		// Runs after setItems, so the range check in selectPosition sees the new item count.
		selectPosition(selected_position);
		recyclerView.scrollToPosition(selected_position);

		// Only non-disposable mode needs an explicit commit action; this relies on setupToolbar
		// having set toolbar.
		if (!isDisposable) {
			toolbar.addAction(new Toolbar.Action(0, 0,
							null, Y0(R.string.ai)),
					v -> onDoneClicked(v));
		}
	}

    /**
     * Returns false without publishing when the position is out of range or points at a header;
     * otherwise sends a Bundle holding "id" to the parent fragment manager under TAG.
     */
    public final boolean submitSelection() {
        if (selectedPosition < 0 || selectedPosition >= adapter.getItemCount()) {
            return false;
        }
        Object selected = adapter.getItems().get(selectedPosition);
        if (!(selected instanceof CheckableItem)) {
            return false;
        }
        int selected_id = ((CheckableItem) selected).getId();
        Bundle result = BundleBuilder.create().putInt("id", selected_id).build();
        getParentFragmentManager().setFragmentResult(TAG, result);

        return true;
    }

    /**
     * Leaves through the activity's back handling only after a result was published, so a failed
     * submit keeps the picker open.
     */
    public final void finishWithSelection() {
        if (submitSelection()) {
            requireActivity().onBackPressed();
        }
    }

    /**
     * The selection is updated first so that finishWithSelection reads the tapped row.
     */
    private void onItemClicked(View v, int position, CheckableItem item) {
        selectPosition(position);
        if (isDisposable) {
            finishWithSelection();
        }
    }

	private void onDoneClicked(View v) {
        finishWithSelection();
	}

    /**
     * Ignores repeats and out-of-range positions. Otherwise it unchecks and refreshes the previous
     * row (skipped while that is -1), then checks and refreshes the new one, so only those two
     * rows rebind.
     */
    public final void selectPosition(int newPosition) {
        if (selectedPosition == newPosition) {
            return;
        }
        if (newPosition < 0 || newPosition >= adapter.getItemCount()) {
            return;
        }
        int previousPosition = selectedPosition;
        selectedPosition = newPosition;

        if (previousPosition >= 0) {
            Object prev = adapter.getItems().get(previousPosition);
            if (prev instanceof CheckableItem) {
                ((CheckableItem) prev).setChecked(false);
                adapter.notifyItemChanged(previousPosition);
            }
        }

        Object item = adapter.getItems().get(selectedPosition);
        if (item instanceof CheckableItem) {
            ((CheckableItem) item).setChecked(true);
            adapter.notifyItemChanged(selectedPosition);
        }
    }

}
