/*
 * Shows four sliders and one on/off row for the search bar design held in a PreferenceStore, and
 * writes each change back. A1 fetches the store from viewModel, buildItems reads its current
 * values into rows, and onItemAction copies the changed row's value into the store by row id and
 * then hands the whole store back to viewModel.
 */
package app.ui.appearance;

import android.os.Bundle;

import app.browser.ui.appearance.item.option.ActionItem;
import app.browser.ui.appearance.item.option.ListItem;
import app.browser.ui.appearance.item.option.SeekItem;
import app.core.home.design.PreferenceStore;

import lib.common.ui.util.ResUtils;

import java.util.ArrayList;
import java.util.List;

import via.mod.R;

public class DisplaySettingsFragment extends BaseListFragment {

    /**
     * Null until A1 assigns it; buildItems and onItemAction both dereference it, so both depend on
     * A1 having run first.
     */
    public PreferenceStore prefs2;


    @Override
    public void A1(Bundle savedInstanceState)
    {
        super.A1(savedInstanceState);

        prefs2 = viewModel.getSearchBarDesign();
    }


    @Override
    public List<ListItem> buildItems()
    {
        List<ListItem> items = new ArrayList<>();
        // Row ids, not list positions, link each row to its setter in onItemAction: the pixel-size
        // row has id 4 but sits third, ahead of the row with id 3.
        items.add(ListItem.seekBuilder(1)
                .setTitle(Y0(R.string.e1)).setIcon(ResUtils.getDrawable(requireContext(), R.drawable.cw))
                .setRange(0, 100).setValue(prefs2.getPrimaryLevel())
                .setFormat("%d%%")
                .build());

        items.add(ListItem.seekBuilder(2)
                .setTitle(Y0(R.string.n2)).setIcon(ResUtils.getDrawable(requireContext(), R.drawable.b3))
                .setRange(0, 100).setValue(prefs2.getSecondaryLevel())
                .setFormat("%d%%")
                .build());

        items.add(ListItem.seekBuilder(4)
                .setTitle(Y0(R.string.s8)).setIcon(ResUtils.getDrawable(requireContext(), R.drawable.dn))
                .setRange(0, 7).setValue(prefs2.getPixelSize())
                .setFormat("%dpx")
                .build());

        items.add(ListItem.seekBuilder(3)
                .setTitle(Y0(R.string.s7)).setIcon(ResUtils.getDrawable(requireContext(), R.drawable.dm))
                .setRange(0, 100).setValue(prefs2.getTertiaryLevel())
                .setFormat("%d%%")
                .build());

        items.add(ListItem.actionBuilder(5)
                .setIcon(ResUtils.getDrawable(requireContext(), R.drawable.b4))
                .setCheckedTexts(Y0(R.string.q7), Y0(R.string.q8))
                .setUncheckedTexts(Y0(R.string.q7), Y0(R.string.q9))
                .setChecked(prefs2.isOptionEnabled())
                .build());

        return items;
    }


    @Override
    public void onItemAction(ListItem item, int userAction)
    {
        super.onItemAction(item, userAction);

        switch (item.getId())
        {
            case 1: prefs2.setPrimaryLevel(((SeekItem)item).getValue()); break;
            case 2: prefs2.setSecondaryLevel(((SeekItem)item).getValue()); break;
            case 3: prefs2.setTertiaryLevel(((SeekItem)item).getValue()); break;
            case 4: prefs2.setPixelSize(((SeekItem)item).getValue()); break;

            case 5: prefs2.setOptionEnabled(((ActionItem)item).isChecked()); break;

            default:
                // Unknown ids leave without pushing the store back to viewModel.
                return;
        }

        viewModel.setSearchBarDesign(prefs2);
    }
}
