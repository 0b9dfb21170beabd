/*
 * Lets the user pick a home-page logo type in a single-choice dialog: reset, image, text, markup
 * or empty. Each dialog position becomes the logo type stored in prefs, and the same array
 * supplies the row summary. The rows depend on that type: types 0 and 1 get width, height and
 * opacity sliders, and type 2 gets a text size slider and a style row. The last text and markup
 * entered are kept in textStore under KEY_LOGO_TEXT and KEY_LOGO_HTML so the editors can be
 * prefilled. Every change sets the home-changed flag and updates the view model.
 */
package app.ui.appearance;

import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentManager;

import androidx.activity.result.ActivityResultLauncher;

import app.dialog.DialogBuilder;
import lib.common.ui.contract.PickImageContract;
import lib.ui.util.FragmentUtils;
import lib.common.ui.util.ResUtils;

import app.settings.TextEditFragment;
import app.browser.common.rx.LifecycleTransformer;
import app.browser.common.util.FileUtils;
import app.browser.url.util.TaskUtils;
import app.browser.url.util.StorageUtils;
import app.core.home.design.LogoSettings;
import app.browser.data.prefs.AppStateManager;
import app.browser.data.prefs.TextStore;
import app.browser.ui.appearance.item.option.ListItem;
import app.browser.ui.appearance.item.option.SectionItem;
import app.browser.ui.appearance.item.option.SeekItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;
import via.mod.R;

public class LogoFragment extends BaseListFragment {

  /**
   * Registered in a field initializer because the activity-result API requires registration before
   * the fragment is created.
   */
  public final ActivityResultLauncher<Void> imagePicker = registerForActivityResult(new PickImageContract(), uri -> onLogoPicked(uri));
  public TextStore textStore;
  public LogoSettings logoSettings;

  /**
   * Markup mode stores nothing when the entered value occurs inside the built-in logo tag; that
   * includes the empty string, since contains("") is true. The home-changed flag and design
   * notification still fire in that case. Text mode always stores the value as type 2.
   */
  private void onDialogOk(boolean custom, View v, DialogBuilder.Result result) {
    String value = result.edits[0];
    if (value == null) {
      return;
    }
    if (custom && !"<img class=\"smaller\" src=\"file:///android_asset/logo.svg\" />".contains(value)) {
      prefs.setLogoContent(value);
      prefs.setLogoType(3);
      itemAdapter.setItems(buildItems());
      TaskUtils.runAsync(() -> storeLogoHtmlDirect(value));
    } else if (!custom) {
      prefs.setLogoType(2);
      prefs.setLogoContent(value);
      itemAdapter.setItems(buildItems());
      TaskUtils.runAsync(() -> storeLogoText(value));
    }
    AppStateManager.getInstance().setHomeChanged(true);
    viewModel.notifyDesignChanged();
  }

  /**
   * Positions follow the order of the choice array: 0 reset, 1 image, 2 text, 3 markup editor, 4
   * empty.
   */
  private void onListItemSelected(AdapterView parent, View view, int position, long id) {
    switch (position) {
      case 2:
        showTextDialog(false);
        break;
      case 3:
        showEditDialog();
        break;
      case 4:
        // A lone line break stands for an empty logo, type 4.
        prefs.setLogoContent("<br>"); // empty text
        prefs.setLogoType(4);
        itemAdapter.setItems(buildItems());
        AppStateManager.getInstance().setHomeChanged(true);
        viewModel.notifyDesignChanged();
        break;
      case 1:
        try {
          imagePicker.launch(null);
        } catch (ActivityNotFoundException e) {
          Timber.e(e);
        }
        break;
      case 0:
        resetLogo();
    }

  }

  private void onLogoPicked(Uri result) {
    // Same flow as the background picker: copy to a file, return to the main thread, stop with the
    // view lifecycle, and only log errors.
    FileUtils.copyFromUri(requireContext(), result, "logo", ".png")
            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
            .to(LifecycleTransformer.bindTo(getViewLifecycleOwner()))
            .subscribe((path) -> applyLogoImage(path), Timber::e);
  }

  private void applyLogoImage(String path) {
    prefs.setLogoType(1);
    prefs.setLogoContent("<img class=\"smaller\" src=\"file://" + path + "\" />");
    AppStateManager.getInstance().setHomeChanged(true);
    logoSettings.setHeight(80);
    logoSettings.setWidth(80);
    logoSettings.setOpacity(100);
    itemAdapter.setItems(buildItems());
    viewModel.requestReload();
    viewModel.setLogoDesign(logoSettings);
  }

  private void storeLogoHtml(String html) {
    textStore.putString("KEY_LOGO_HTML", html);
  }

  private void storeLogoHtmlDirect(String html) {
    textStore.putString("KEY_LOGO_HTML", html);
  }

  private void storeLogoText(String text) {
    textStore.putString("KEY_LOGO_TEXT", text);
  }

  /**
   * An empty result is stored in prefs as a line break, but textStore keeps the raw text for
   * prefilling. The listener is removed after every result, even a missing one, which is why
   * showEditDialog registers it again on each open.
   */
  private void onEditTextResult(FragmentManager fm, String requestKey, Bundle result) {
    String plain = result.getString("text", null);
    if (plain != null) {
      prefs.setLogoContent(plain.isEmpty() ? "<br>" : plain);
      prefs.setLogoType(3);
      itemAdapter.setItems(buildItems());

      AppStateManager.getInstance().setHomeChanged(true);
      viewModel.notifyDesignChanged();
      TaskUtils.runAsync(() -> storeLogoHtml(plain));
    }
    fm.clearFragmentResultListener("edit_text_result");
  }

  @Override
  public void A1(Bundle savedInstanceState) {
    super.A1(savedInstanceState);
    textStore = new TextStore(StorageUtils.getStore(requireContext()));
    logoSettings = viewModel.getLogoDesign();
  }

  @Override
  public List<ListItem> buildItems() {
    List<ListItem> items = new ArrayList<>();
    // The summary indexes the same array the picker dialog uses, so type n shows choice n.
    int currentType = prefs.getLogoType();
    items.add(ListItem.section(1)
            .title(Y0(R.string.rj)).icon(ResUtils.getDrawable(requireContext(), R.drawable.ci))
            .summary(ResUtils.getArrayItem(requireContext(), R.array.f, prefs.getLogoType())).build());
    switch (currentType) {
      case 0: // defaults
      case 1: // image
        // A stored 0 means default and is shown as 10, which carries the default label.
        items.add(ListItem.seek(3)
                .label(Y0(R.string.xy)).icon(ResUtils.getDrawable(requireContext(), R.drawable.e1))
                .range(10, 127)
                .value(logoSettings.getWidth() == 0 ? 10 : logoSettings.getWidth())
                .format("%dpx")
                .defaultLabel(10, Y0(R.string.aw))
                .build());
        items.add(ListItem.seek(2)
                .label(Y0(R.string.ix)).icon(ResUtils.getDrawable(requireContext(), R.drawable.a5))
                .range(10, 127)
                .value(logoSettings.getHeight() == 0 ? 10 : logoSettings.getHeight())
                .format("%dpx")
                .defaultLabel(10, Y0(R.string.aw))
                .build());
        items.add(ListItem.seek(4)
                .label(Y0(R.string.e1)).icon(ResUtils.getDrawable(requireContext(), R.drawable.cw))
                .range(0, 100)
                .value(logoSettings.getOpacity())
                .format("%d%%")
                .defaultLabel(-1, null)
                .build());
        break;
      case 2: // text
        items.add(ListItem.seek(5)
                .label(Y0(R.string.rg)).icon(ResUtils.getDrawable(requireContext(), R.drawable.c3))
                .range(10, 63)
                .value(logoSettings.getTextSize())
                .format("%dpx")
                .build());
        String logoTextStyle = null;
        boolean hasStyle = logoSettings.isBold() || logoSettings.isItalic();
        if (hasStyle) {
          // Joins the bold and italic labels; trim removes the space when only one is set.
          logoTextStyle = String.format(Locale.getDefault(), "%s %s",
                  logoSettings.isBold() ? Y0(R.string.ck) : "",
                  logoSettings.isItalic() ? Y0(R.string.kf) : "").trim();
        }
        items.add(ListItem.section(6)
                .title(Y0(R.string.ie)).icon(ResUtils.getDrawable(requireContext(), R.drawable.c5))
                .summary(logoTextStyle)
                .build());
    }

    return items;
  }

  @Override
  public void onItemAction(ListItem item, int position) {
    super.onItemAction(item, position);
    switch (item.getId()) {
      case 1:
        showPickerDialog();
        break;
      case 2:
      case 3:
        SeekItem si = (SeekItem) item;
        // A slider at its default value is saved as 0, which buildItems shows as that default
        // again.
        int progress = si.getValue() == si.getDefaultValue() ? 0 : si.getValue();
        switch (item.getId()) {
          case 2:
            logoSettings.setHeight(progress);
            break;
          case 3:
            logoSettings.setWidth(progress);
            break;
        }
        viewModel.setLogoDesign(logoSettings);
        break;
      case 4:
        logoSettings.setOpacity(((SeekItem) item).getValue());
        viewModel.setLogoDesign(logoSettings);
        break;
      case 5:
        logoSettings.setTextSize(((SeekItem) item).getValue());
        viewModel.setLogoDesign(logoSettings);
        break;
      case 6:
        // Bold is bit 1 and italic is bit 2. Adding one modulo 4 cycles none, bold, italic, both,
        // then none again: bold alone (1) becomes italic alone (2).
        int styles = (logoSettings.isBold() ? 1 : 0) + (logoSettings.isItalic() ? 2 : 0);
        styles = (styles + 1) % 4;
        logoSettings.setBold((styles & 1) != 0);
        logoSettings.setItalic((styles & 2) != 0);
        viewModel.setLogoDesign(logoSettings);
        String logoTextStyle = null;
        boolean hasStyle = logoSettings.isBold() || logoSettings.isItalic();
        if (hasStyle) {
          logoTextStyle = String.format(Locale.getDefault(), "%s %s",
                  logoSettings.isBold() ? Y0(R.string.ck) : "",
                  logoSettings.isItalic() ? Y0(R.string.kf) : "").trim();
        }
        ((SectionItem) item).setSummary(logoTextStyle);
        itemAdapter.notifyItemChanged(position);
    }
  }

  public final void showTextDialog(boolean markUp) {
    int currentType = prefs.getLogoType();
    String note = null;
    // Prefills from prefs only when the current type matches the dialog's mode. Otherwise, or when
    // that content is empty, the last saved text for the mode is used.
    if ((currentType == 2 && !markUp) || (markUp && currentType == 3)) {
      note = prefs.getLogoContent();
    }
    if (note == null || note.isEmpty()) {
      note = textStore.getString(markUp ? "KEY_LOGO_HTML" : "KEY_LOGO_TEXT", "");
    }

    DialogBuilder.create(requireContext())
            .setTitle(markUp ? R.string.jc : R.string.v2)
            .addEditText(0, note, "", 4)
            .setPositiveButton(android.R.string.ok, (view, result) -> onDialogOk(markUp, view, result))
            .setNegativeButton(android.R.string.cancel, null)
            .show();
  }

  public final void showPickerDialog() {
    DialogBuilder.create(requireContext())
            .setTitle(R.string.rj)
            .setSingleChoiceItems(R.array.f, prefs.getLogoType(), (parent, view, position, id) -> onListItemSelected(parent, view, position, id))
            .show();
  }

  /**
   * Back to type 0 with no content, height 72, width 0 and opacity 0.
   */
  public final void resetLogo() {
    prefs.setLogoType(0);
    prefs.setLogoContent(null);
    AppStateManager.getInstance().setHomeChanged(true);
    logoSettings.setHeight(72);
    logoSettings.setWidth(0);
    logoSettings.setOpacity(0);
    itemAdapter.setItems(buildItems());
    viewModel.setLogoDesign(logoSettings);
  }

  public final void showEditDialog() {
    // Listens on the manager the editor is added to: the one holding the parent when there is a
    // parent, since the editor opens over that fragment.
    FragmentManager fm = getParentFragment() == null ? getParentFragmentManager()
            : getParentFragment().getParentFragmentManager();
    fm.setFragmentResultListener("edit_text_result", this, (requestKey, result) -> onEditTextResult(fm, requestKey, result));
    // Prefills from prefs only for type 3; otherwise, or when that content is empty, the last
    // saved markup from textStore is used.
    String note = null;
    if (prefs.getLogoType() == 3) {
      note = prefs.getLogoContent();
    }
    if (note == null || note.isEmpty()) {
      note = textStore.getString("KEY_LOGO_HTML", "");
    }
    // Opens the editor over the parent fragment; its result reaches onEditTextResult through the
    // listener registered above.
    FragmentUtils.show(getParentFragment(), TextEditFragment.class, TextEditFragment.newArguments(Y0(R.string.jc), note, Y0(R.string.jc), true));
  }
}
