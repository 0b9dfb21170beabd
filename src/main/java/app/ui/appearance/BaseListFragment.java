/*
 * Abstract base for the appearance panels. Each panel shows option rows in a horizontal recycler
 * view plus a single shared seek bar for whichever slider row is expanded. Subclasses supply
 * buildItems and react in onItemAction. The base routes section, slider and toggle clicks from
 * OptionListAdapter, collapsing any open slider first. viewModel and prefs are set in A1 and the
 * views in onViewCreated, so subclasses must call super before using them.
 */
package app.ui.appearance;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import app.core.SettingsProvider;
import app.url.util.ScrollUtils;
import app.browser.common.sheet.BaseEditFragment;
import app.home.HomeViewModel;
import app.ui.settings.adapters.OptionListAdapter;
import app.browser.ui.appearance.item.option.ListItem;
import app.browser.ui.appearance.item.option.SectionItem;
import app.browser.ui.appearance.item.option.SeekItem;
import app.browser.ui.appearance.item.option.ActionItem;
import app.browser.data.prefs.AppSettings;

import java.util.List;

import mark.via.common.widget.LinearLayoutPagerManager;
import via.mod.R;

public abstract class BaseListFragment extends BaseEditFragment implements OptionListAdapter.Listener {
  public OptionListAdapter itemAdapter;
  public HomeViewModel viewModel;
  public RecyclerView recyclerView;
  public SeekBar seekBar;
  public AppSettings prefs;

  @Override
  public void onSectionClick(SectionItem item, int position) {
    // Any open slider is collapsed before the section acts, so the seek bar never stays attached
    // to a row that is no longer expanded.
    if (itemAdapter.getExpandedPosition() >= 0) {
      seekBar.setVisibility(View.GONE);
      itemAdapter.setExpandedPosition(-1);
    }
    onItemAction(item, position);
  }

  @Override
  public void A1(Bundle savedInstanceState) {
    super.A1(savedInstanceState);
    // Every fragment that asks the same owner for HomeViewModel gets this same instance, which is
    // how the panels share design state.
    viewModel = new androidx.lifecycle.ViewModelProvider(getViewModelOwner()).get(HomeViewModel.class);
    prefs = SettingsProvider.get();
  }

  @Override
  public View E1(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.q, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    recyclerView = view.findViewById(R.id.da);
    recyclerView.setItemAnimator(null);
    recyclerView.setLayoutManager(new LinearLayoutPagerManager(requireContext(), 0, 5, false));
    // buildItems runs here, before a subclass's own onViewCreated continues, so subclasses must
    // cope with fields that are not yet set.
    itemAdapter = new OptionListAdapter(buildItems());
    itemAdapter.setListener(this);
    recyclerView.setAdapter(itemAdapter);
    seekBar = view.findViewById(R.id.dc);
    ScrollUtils.applyStyle(seekBar);
    recyclerView.requestFocus();
  }

  public abstract List<ListItem> buildItems();

  /**
   * A second tap on the expanded slider collapses it. Otherwise the seek bar is rebuilt for this
   * row. The old listener is removed before setMax and setProgress, so those calls do not write
   * into the previous row.
   */
  @Override
  public void onSliderClick(SeekItem item, int position) {
    if (itemAdapter.getExpandedPosition() == position) {
      seekBar.setVisibility(View.GONE);
      itemAdapter.setExpandedPosition(-1);
      return;
    }
    itemAdapter.setExpandedPosition(position);
    seekBar.setVisibility(View.VISIBLE);
    seekBar.setOnSeekBarChangeListener(null);
    // The seek bar counts from 0, so the row's range is shifted. For a range of 24..80 holding 40,
    // max is 56 and progress is 16.
    seekBar.setMax(item.getMax() - item.getMin());
    seekBar.setProgress(item.getValue() - item.getMin());
    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        item.setValue(progress + item.getMin());
        itemAdapter.notifyItemChanged(position);
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        // The value is committed only when the drag ends; intermediate changes update just the
        // row's display.
        onItemAction(item, position);
      }
    });
    seekBar.requestFocus();
  }

  @Override
  public void onActionClick(ActionItem item, int position) {
    if (itemAdapter.getExpandedPosition() >= 0) {
      seekBar.setVisibility(View.GONE);
      itemAdapter.setExpandedPosition(-1);
    }
    // The row is flipped before onItemAction runs, so subclasses read the new checked state.
    item.setChecked(!item.isChecked());
    itemAdapter.notifyItemChanged(position);
    onItemAction(item, position);
  }

  public void onItemAction(ListItem item, int position) {
  }
}
