/*
 * Builds the custom design settings list: two toggles backed by a CustomDesignInfo, and three
 * plain rows that open a text editor, clear stored icons or reset the design. onItemAction routes
 * clicks by row id. Only the toggles fall through to setCustomDesign; the plain rows return early
 * and act through dialogs or the editor. The text editor reports back through a one-shot fragment
 * result listener that showTextEditor registers and onTextEntered removes.
 */
package app.ui.appearance;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.dialog.DialogBuilder;
import app.utils.NavigationUtils;
import lib.common.ui.util.ResUtils;
import lib.kit.ui.util.UiUtils;

import app.settings.TextEditFragment;
import app.url.util.IconUtils;
import app.browser.ui.appearance.item.option.ActionItem;
import app.browser.ui.appearance.item.option.ListItem;
import app.core.home.design.CustomDesignInfo;
import app.browser.data.prefs.AppStateManager;

import java.util.ArrayList;
import java.util.List;

import via.mod.R;

public class GeneralSettingsFragment extends BaseListFragment {

    /**
     * Taken from viewModel in A1; the toggle cases change it in place and then pass it back whole.
     */
    public CustomDesignInfo options;


    @Override
    public void A1(Bundle savedInstanceState)
    {
        super.A1(savedInstanceState);

        options = viewModel.getCustomDesign();
    }


    @Override
    public List<ListItem> buildItems()
    {
        List<ListItem> items = new ArrayList<>();
        // Ids do not follow list order: the first toggle has id 3 and drives the primary flag, and
        // the second has id 1 and drives the secondary flag.
        items.add(ListItem.actionBuilder(3)
                .setCheckedTexts(Y0(R.string.q4), Y0(R.string.q5))
                .setUncheckedTexts(Y0(R.string.q4), Y0(R.string.q6))
                .setIcon(ResUtils.getDrawable(requireContext(), R.drawable.b4))
                .setChecked(options.isPrimaryEnabled())
                .build());

        items.add(ListItem.actionBuilder(1)
                .setCheckedTexts(Y0(R.string.qe), Y0(R.string.qf))
                .setUncheckedTexts(Y0(R.string.qe), Y0(R.string.qg))
                .setIcon(ResUtils.getDrawable(requireContext(), R.drawable.bp))
                .setChecked(options.isSecondaryEnabled())
                .build());

        // The three plain rows (ids 0, 2 and 4) hold no state of their own; their clicks are
        // handled entirely in onItemAction.
        items.add(ListItem.simpleBuilder(0)
                .setTitle(Y0(R.string.e7))
                .setSummary("")
                .setIcon(ResUtils.getDrawable(requireContext(), R.drawable.az))
                .build());

        items.add(ListItem.simpleBuilder(2)
                .setTitle(Y0(R.string.hq))
                .setSummary("")
                .setIcon(ResUtils.getDrawable(requireContext(), R.drawable.ba))
                .build());

        items.add(ListItem.simpleBuilder(4)
                .setTitle(Y0(R.string.ec))
                .setSummary("")
                .setIcon(ResUtils.getDrawable(requireContext(), R.drawable.d0))
                .build());

        return items;
    }


    @Override
    public void onItemAction(ListItem item, int userAction)
    {
        super.onItemAction(item, userAction);

        switch (item.getId())
        {
            case 0:
                showTextEditor();
                return;

            case 1: options.setSecondaryEnabled(((ActionItem)item).isChecked()); break;
            case 3: options.setPrimaryEnabled(((ActionItem)item).isChecked()); break;
            case 2:
                // Icons are reloaded and the design change is announced only when deleting the
                // icon directory reports success; on failure nothing is shown.
                UiUtils.showConfirmDialog(requireContext(), R.string.de, R.string.df, (v, r) -> {
                    if (IconUtils.delete(IconUtils.getIconDirectory(requireContext())))
                    {
                        UiUtils.showToast(requireContext(), R.string.eg);
                        viewModel.requestReload();
                        viewModel.notifyDesignChanged();
                    }
                });
                // Returning here skips setCustomDesign, since this case does not change options.
                return;

            case 4:
                UiUtils.showConfirmDialog(requireContext(), R.string.pc, R.string.fk, new DialogBuilder.ResultClickListener() {
                    @Override
                    public void onResultClick(View view, DialogBuilder.Result result)
                    {
                        viewModel.resetDesign();
                    }
                });
                return;

            default:
                return;
        }

        viewModel.setCustomDesign(options);
    }


    public final void showTextEditor()
    {
        // Registers on the parent's manager when there is a parent, since the editor is opened
        // through getParentFragment() and posts its result there.
        FragmentManager fm = getParentFragment() == null ? getParentFragmentManager() : getParentFragment().getParentFragmentManager();

        final FragmentManager fm2 = fm;
        // The listener is tied to this fragment's lifecycle as owner, and a later call replaces
        // any listener already registered for the same key.
        fm.setFragmentResultListener("edit_text_result", this, (k, data) -> onTextEntered(fm2, k, data));

        NavigationUtils.open(getParentFragment(),
                TextEditFragment.class, TextEditFragment.newArguments(Y0(R.string.e7), prefs.getCustomText(), Y0(R.string.e7), true));
    }


    private void onTextEntered(FragmentManager fm, String key, Bundle data)
    {
        // A missing "text" entry yields null, and in that case the custom text is left as it was.
        String text = data.getString("text", null);
        if (text != null)
        {
            prefs.setCustomText(text);
            // Flags the shared app state as changed, in addition to notifying the design
            // observers.
            AppStateManager.getInstance().setDirty(true);
            viewModel.notifyDesignChanged();
        }

        // The listener is cleared after every result, whether the text was null or not, so each
        // showTextEditor call registers a fresh one.
        fm.clearFragmentResultListener("edit_text_result");
    }
}
