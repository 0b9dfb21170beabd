package app.ui.appearance;

import android.os.Bundle;

import app.browser.ui.appearance.item.option.ListItem;
import app.browser.ui.appearance.item.option.SeekItem;
import app.browser.ui.appearance.item.option.ActionItem;
import app.ui.settings.style.BookmarkStyle;
import app.browser.data.prefs.AppStateManager;

import java.util.ArrayList;
import java.util.List;

import lib.common.ui.util.ResUtils;
import via.mod.R;

/**
 * Sizes, opacity and layout toggles for home bookmarks; slider values equal to the default are
 * stored as 0.
 */
public class DimensionFragment extends BaseListFragment {
  public BookmarkStyle sizeSettings;

  @Override
  public void A1(Bundle savedInstanceState) {
    super.A1(savedInstanceState);
    sizeSettings = viewModel.getFavoriteDesign();
  }

  @Override
  public List<ListItem> buildItems() {
    List<ListItem> items = new ArrayList<>();
    items.add(ListItem.seek(1)
            .label(Y0(R.string.xy))
            .icon(ResUtils.getDrawable(g0(), R.drawable.e1))
            .range(24, 80)
            .value(sizeSettings.getWidth() == 0 ? 24 : sizeSettings.getWidth())
            .defaultLabel(24, Y0(R.string.aw))
            .format("%dpx")
            .build());
    items.add(ListItem.seek(2)
            .label(Y0(R.string.ix))
            .icon(ResUtils.getDrawable(g0(), R.drawable.a5))
            .range(24, 80)
            .value(sizeSettings.getHeight() == 0 ? 24 : sizeSettings.getHeight())
            .defaultLabel(24, Y0(R.string.aw))
            .format("%dpx")
            .build());
    items.add(ListItem.seek(3)
            .label(Y0(R.string.e1))
            .icon(ResUtils.getDrawable(g0(), R.drawable.cw))
            .range(0, 100)
            .value(sizeSettings.getOpacity())
            .format("%d%%")
            .build());
    items.add(ListItem.toggle(4)
            .icon(ResUtils.getDrawable(g0(), R.drawable.bq))
            .textOn(Y0(R.string.hu), Y0(R.string.hw))
            .textOff(Y0(R.string.hu), Y0(R.string.hv))
            .checked(sizeSettings.isSingleLine())
            .build());
    items.add(ListItem.toggle(5)
            .icon(ResUtils.getDrawable(g0(), R.drawable.bo))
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
      // Hitting the default value stores 0, the same marker buildItems turns back into 24.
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
      case 4:
        sizeSettings.setSingleLine(checked);
        // Line and label layout change the home layout itself, so the home page is flagged for
        // rebuild.
        AppStateManager.getInstance().setHomeChanged(true);
        break;
      case 5:
        sizeSettings.setLabelBelow(checked);
        AppStateManager.getInstance().setHomeChanged(true);
        break;
      // Unknown ids leave the style untouched and skip the update.
      default:
        return;
    }
    viewModel.setFavoriteDesign(sizeSettings);
  }

}
