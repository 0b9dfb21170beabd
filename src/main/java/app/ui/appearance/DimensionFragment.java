/*
 * Edits the size and look of the home-page tiles: width, height and opacity sliders plus
 * single-line and label-below toggles, all stored in sizeSettings, the favorite design taken from
 * the view model. It also shows the home entries as a grid of tiles; tapping one publishes it
 * through an activity-scoped EntryViewModel, and the inline EntryEditFragment container is shown
 * or hidden to match. A slider left at its default value is stored as 0, and buildItems maps 0
 * back to that default.
 */
package app.ui.appearance;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.browser.ui.appearance.item.option.ListItem;
import app.browser.ui.appearance.item.option.SeekItem;
import app.browser.ui.appearance.item.option.ActionItem;
import app.ui.settings.style.BookmarkStyle;
import app.browser.data.prefs.AppStateManager;
import app.core.SettingsProvider;
import app.ui.data.model.Bookmark;
import app.ui.data.store.BookmarkStore;
import app.ui.entry.EntryEditFragment;
import app.ui.entry.EntryViewModel;
import app.ui.entry.ThumbnailAdapter;
import app.url.util.IconUtils;

import java.util.ArrayList;
import java.util.List;

import lib.common.ui.util.ResUtils;
import via.mod.R;

public class DimensionFragment extends BaseListFragment {
  public BookmarkStyle sizeSettings;
  /** The entry open in the inline editor (null: none). */
  public Bookmark editedEntry;

  @Override
  public void A1(Bundle savedInstanceState) {
    super.A1(savedInstanceState);
    // Must follow super.A1, which assigns viewModel.
    sizeSettings = viewModel.getFavoriteDesign();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The home page's entries as tiles; a tapped one is edited inline below them.
    BookmarkStore entries = SettingsProvider.getDataStore();
    ThumbnailAdapter tiles = new ThumbnailAdapter(entries.list(), IconUtils.getCacheDir(requireContext()), sizeSettings, getResources());
    // Scoped to the activity, so every fragment in that activity that asks for EntryViewModel gets
    // this same instance.
    EntryViewModel selection = new ViewModelProvider(requireActivity()).get(EntryViewModel.class);
    tiles.setListener((v, position) -> selection.setSelectedEntry(tiles.getItem(position)));
    RecyclerView grid = view.findViewById(R.id.home_entries);
    grid.setLayoutManager(new GridLayoutManager(requireContext(), 5));
    grid.setAdapter(tiles);
    grid.setVisibility(View.VISIBLE);
    View editor = view.findViewById(R.id.home_entry_editor);
    // Cleared on each view creation so the editor starts hidden, even though the activity-scoped
    // view model can outlive this view.
    selection.setSelectedEntry(null);
    selection.selectedEntry.observe(getViewLifecycleOwner(), entry -> {
      // A save posts the edited entry again: the tiles and the preview then show what was stored.
      if (entry != null && entry == editedEntry) {
        tiles.submitList(entries.list());
        viewModel.notifyDesignChanged();
      }
      // Remembered so the next post of the same object can be recognized as a save.
      editedEntry = entry;
      editor.setVisibility(entry == null ? View.GONE : View.VISIBLE);
    });
    // Replacing the child fragment, rather than adding it, keeps the container at one editor when
    // the view is recreated.
    getChildFragmentManager().beginTransaction().replace(R.id.home_entry_editor, new EntryEditFragment()).commit();
  }

  @Override
  public List<ListItem> buildItems() {
    List<ListItem> items = new ArrayList<>();
    // A stored 0 means default and is shown as 24, the position that displays the default label.
    items.add(ListItem.seek(1)
            .label(Y0(R.string.xy))
            .icon(ResUtils.getDrawable(requireContext(), R.drawable.e1))
            .range(24, 80)
            .value(sizeSettings.getWidth() == 0 ? 24 : sizeSettings.getWidth())
            .defaultLabel(24, Y0(R.string.aw))
            .format("%dpx")
            .build());
    items.add(ListItem.seek(2)
            .label(Y0(R.string.ix))
            .icon(ResUtils.getDrawable(requireContext(), R.drawable.a5))
            .range(24, 80)
            .value(sizeSettings.getHeight() == 0 ? 24 : sizeSettings.getHeight())
            .defaultLabel(24, Y0(R.string.aw))
            .format("%dpx")
            .build());
    items.add(ListItem.seek(3)
            .label(Y0(R.string.e1))
            .icon(ResUtils.getDrawable(requireContext(), R.drawable.cw))
            .range(0, 100)
            .value(sizeSettings.getOpacity())
            .format("%d%%")
            .build());
    items.add(ListItem.toggle(4)
            .icon(ResUtils.getDrawable(requireContext(), R.drawable.bq))
            .textOn(Y0(R.string.hu), Y0(R.string.hw))
            .textOff(Y0(R.string.hu), Y0(R.string.hv))
            .checked(sizeSettings.isSingleLine())
            .build());
    items.add(ListItem.toggle(5)
            .icon(ResUtils.getDrawable(requireContext(), R.drawable.bo))
            .textOn(Y0(R.string.hr), Y0(R.string.ht))
            .textOff(Y0(R.string.hr), Y0(R.string.hs))
            .checked(sizeSettings.isLabelBelow())
            .build());
    return items;
  }

  @Override
  public void onItemAction(ListItem item, int position) {
    super.onItemAction(item, position);
    boolean checked = false;
    int sliderValue = 0;
    if(item instanceof SeekItem) {
      SeekItem seek = (SeekItem) item;
      // A slider at its default value is saved as 0. Width at 24 saves 0; width at 40 saves 40.
      sliderValue = seek.getValue() == seek.getDefaultValue() ? 0 : seek.getValue();
    } else if (item instanceof ActionItem) {
      checked = ((ActionItem) item).isChecked();
    }

    switch (item.getId()) {
      case 1:
        sizeSettings.setWidth(sliderValue);
        break;
      case 2:
        sizeSettings.setHeight(sliderValue);
        break;
      case 3:
        sizeSettings.setOpacity(sliderValue);
        break;
      // Only the two toggles also raise the home-changed flag; slider changes just update the
      // design.
      case 4:
        sizeSettings.setSingleLine(checked);
        AppStateManager.getInstance().setHomeChanged(true);
        break;
      case 5:
        sizeSettings.setLabelBelow(checked);
        AppStateManager.getInstance().setHomeChanged(true);
        break;
      // Unknown ids return here, so nothing is saved.
      default:
        return;
    }
    viewModel.setFavoriteDesign(sizeSettings);
  }

}
