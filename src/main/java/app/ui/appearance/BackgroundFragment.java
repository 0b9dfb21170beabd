/*
 * Lets the user set the home-page background to a solid color from a horizontal color strip or to
 * an image picked from the device, and then tune that image's invert toggle and alpha. Choices are
 * written to prefs and to bgSettings, a design object taken from the shared view model, mutated in
 * place and handed back through setBackgroundDesign. Wallpaper files are cleared or saved off the
 * main thread. The one recycler view switches between the color strip (attachAdapter) and the
 * option rows (attachDefaultAdapter). bgAdapter must exist before buildItems yields any rows, so
 * onViewCreated creates it after the base class has already built an empty list.
 */
package app.ui.appearance;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import androidx.activity.result.ActivityResultLauncher;

import lib.common.ui.contract.PickImageContract;
import lib.common.ui.util.FocusUtils;
import lib.common.ui.util.ResUtils;

import app.browser.common.rx.LifecycleTransformer;
import app.browser.common.util.FileUtils;
import app.browser.url.util.TaskUtils;
import app.ui.settings.adapters.ColorPickerAdapter;
import app.browser.ui.appearance.item.color.ColorOption;
import app.browser.ui.appearance.item.color.ColorItem;
import app.browser.ui.appearance.item.color.DefaultColorItem;
import app.browser.ui.appearance.item.option.ListItem;
import app.browser.ui.appearance.item.option.ActionItem;
import app.browser.ui.appearance.item.option.SeekItem;
import app.core.home.design.BackgroundDesignInfo;
import app.browser.ui.wallpaper.WallpaperFiles;
import app.browser.data.prefs.AppStateManager;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;
import mark.via.common.widget.LinearLayoutPagerManager;
import via.mod.R;

public class BackgroundFragment extends BaseListFragment {
  /**
   * Registered in a field initializer because the activity-result API requires registration before
   * the fragment is created; the picked Uri goes to onImagePicked.
   */
  public final ActivityResultLauncher<Void> imagePicker = registerForActivityResult(new PickImageContract(), uri -> onImagePicked(uri));
  public BackgroundDesignInfo bgSettings;
  public ColorPickerAdapter bgAdapter;

  private void onImagePicked(Uri result) {
    // The copy yields a file path. It is observed on the main thread because loadBackground
    // touches prefs, the adapters and the recycler view. It is bound to the view lifecycle so the
    // callback stops once the view is destroyed. Errors are only logged.
    FileUtils.copyFromUri(requireContext(), result, "bg", ".png")
            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
            .to(LifecycleTransformer.bindTo(getViewLifecycleOwner()))
            .subscribe((path) -> loadBackground(path), Timber::e);
  }

  private void resetBackground() {
    WallpaperFiles.clear(requireContext());
  }

  /**
   * Called through TaskUtils.runAsync, so the file work stays off the main thread. Clearing first
   * leaves only the newly saved wallpaper.
   */
  private void applyBackground(String path) {
    WallpaperFiles.clear(requireContext());
    WallpaperFiles.save(requireContext(), path);
  }

  /**
   * Decodes at one eighth of each dimension (a 4000x3000 image becomes 500x375). The only goals
   * are to prove the file is a readable image and to sample its top-left pixel as the stored
   * background color. A pixel of 0, which is fully transparent, is stored as black instead. A
   * failed decode resets everything to the color state.
   */
  private void loadBackground(String path) {
    boolean valid = true;
    BitmapFactory.Options opts = new BitmapFactory.Options();
    opts.inSampleSize = 8;
    Bitmap bg = BitmapFactory.decodeFile(path, opts);
    if (bg != null && bg.getWidth() != 0 && bg.getHeight() != 0) {
      int pixel = bg.getPixel(0, 0);
      prefs.setBackgroundColor(pixel != 0 ? pixel : Color.BLACK);
      prefs.setBackgroundImage(path);
      bgSettings.setInvertOverridden(false);
      viewModel.setBackgroundDesign(bgSettings, false);
      TaskUtils.runAsync(() -> applyBackground(path));
    } else {
      // White is the stored form of "no color", which onViewCreated maps back to 0 when rebuilding the
      // selection.
      prefs.setBackgroundColor(Color.WHITE);
      prefs.setBackgroundImage(null);
      bgSettings.setInvertOverridden(false);
      bgSettings.setAlpha(0);
      viewModel.setBackgroundDesign(bgSettings, false);
      TaskUtils.runAsync(this::resetBackground);
      valid = false;
    }
    AppStateManager.getInstance()
            .setHomeChanged(true)
            .setBackgroundChanged(true);
    viewModel.clearReset();
    viewModel.notifyDesignChanged();
    // Index 1 is selected after a good image and 0 after a failed one. The list is then rebuilt
    // and the option rows replace the color strip.
    bgAdapter.setSelectedIndex(valid ? 1 : 0);
    refreshItems();
    attachDefaultAdapter();
  }

  private void onPickerItem(View view, int position) {
    selectItem(bgAdapter.getItem(position), position);
  }

  @Override
  public void A1(Bundle savedInstanceState) {
    super.A1(savedInstanceState);
    // Must follow super.A1, which is where the base class assigns viewModel.
    bgSettings = viewModel.getBackgroundDesign();
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // A null or empty image path means color mode. selectItem stores "" for exactly that case.
    String bgPath = prefs.getBackgroundImage();
    ColorOption selected;
    if (bgPath == null || bgPath.isEmpty()) {
      int bgColor = prefs.getBackgroundColor();
      if (bgColor == Color.WHITE) {
        bgColor = 0; // white is stored for the unset entry
      }
      selected = new ColorItem(bgColor, "Selected");
    } else {
      selected = new DefaultColorItem();
    }
    bgAdapter = new ColorPickerAdapter(requireContext());
    bgAdapter.setSelectedItem(selected);
    bgAdapter.setOnItemClickListener((v, position) -> onPickerItem(v, position));
    // On touch-down the parent is told not to intercept while the strip can still scroll left, so
    // horizontal drags stay in the strip. Returning false lets the recycler view handle the event
    // normally.
    recyclerView.setOnTouchListener((v, event) -> {
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          v.getParent().requestDisallowInterceptTouchEvent(v.canScrollHorizontally(-1));
          break;
        case MotionEvent.ACTION_UP:
          v.getParent().requestDisallowInterceptTouchEvent(false);
          break;
      }
      return false;
    });
    // Image mode shows the option rows at once. Color mode posts attachAdapter so the recycler
    // view is laid out first and getWidth is non-zero for the column count.
    if (selected instanceof DefaultColorItem) {
      refreshItems();
    } else {
      recyclerView.post(this::attachAdapter);
    }
  }

  @Override
  public List<ListItem> buildItems() {
    List<ListItem> items = new ArrayList<>();
    // Called from the base onViewCreated before bgAdapter exists, so the first build is empty and
    // refreshItems fills it later.
    if (bgAdapter == null) {
      return items;
    }
    ColorOption selected = bgAdapter.getSelectedItem();
    if (selected == null) {
      return items;
    }

    String imageLabel = Y0(R.string.eq);
    // The invert state defaults to true. For an image it comes from the lightness of the stored
    // sampled color; for any non-transparent color it comes from that color. A user override set
    // in onItemAction wins over both.
    boolean invertState = true;
    boolean showBottomSettings = false;
    if (selected instanceof DefaultColorItem) {
      imageLabel = Y0(R.string.c9);
      invertState = FocusUtils.isLightColor(prefs.getBackgroundColor());
      showBottomSettings = true;
    } else if (selected instanceof ColorItem) {
      int bgColor = ((ColorItem) selected).getColor();
      if (bgColor != Color.TRANSPARENT) {
        imageLabel = Y0(R.string.c8);
        invertState = FocusUtils.isLightColor(bgColor);
      }
    }
    if (bgSettings.isInvertOverridden()) {
      invertState = bgSettings.isInverted();
    }

    // Section id 1 leads to attachAdapter in onItemAction, which brings the color strip back.
    items.add(ListItem.section(1)
            .title(Y0(R.string.rh)).summary(imageLabel)
            .icon(ResUtils.getDrawable(requireContext(), R.drawable.a2))
            .build());
    // Only image mode gets the invert toggle and the alpha slider.
    if (!showBottomSettings) {
      return items;
    }

    items.add(ListItem.toggle(3)
            .textOn(Y0(R.string.v6), Y0(R.string.v7))
            .textOff(Y0(R.string.v6), Y0(R.string.v8))
            .checked(invertState)
            .icon(ResUtils.getDrawable(requireContext(), R.drawable.dr))
            .build());
    items.add(ListItem.seek(2)
            .label(Y0(R.string.n2))
            .icon(ResUtils.getDrawable(requireContext(), R.drawable.a3))
            .range(0, 80)
            .value(bgSettings.getAlpha())
            .format("%d%%")
            .build());
    return items;
  }

  @Override
  public void onItemAction(ListItem item, int position) {
    super.onItemAction(item, position);
    switch (item.getId()) {
      case 3:
        // Marking the override keeps the user's choice from being replaced by the lightness guess
        // in buildItems.
        bgSettings.setInvertOverridden(true);
        bgSettings.setInverted(((ActionItem) item).isChecked());
        viewModel.setBackgroundDesign(bgSettings, true);
        break;
      case 2:
        int alphaValue = ((SeekItem) item).getValue();
        bgSettings.setAlpha(alphaValue);
        viewModel.setBackgroundDesign(bgSettings, true);
        break;
      case 1:
        attachAdapter();
        break;
    }
  }

  /**
   * The image entry always opens the picker, even when it is already selected, so a different
   * image can be chosen; a missing picker app is only logged. Tapping the color that is already
   * selected does nothing.
   */
  public final void selectItem(ColorOption item, int position) {
    if (item instanceof DefaultColorItem) {
      try {
        imagePicker.launch(null);
      } catch (ActivityNotFoundException e) {
        Timber.e(e);
      }
      return;
    }
    if (position == bgAdapter.getSelectedIndex()) {
      return;
    }
    if (item instanceof ColorItem) {
      int bgColor = ((ColorItem) item).getColor();
      WallpaperFiles.clear(requireContext());

      // The empty path, not null, is what onViewCreated later reads as color mode.
      prefs.setBackgroundImage("");
      // Transparent is stored as white, the same "unset" marker read back in onViewCreated.
      prefs.setBackgroundColor(bgColor != Color.TRANSPARENT ? bgColor : Color.WHITE);
      bgSettings.setInvertOverridden(false);
      // Alpha and the invert override are reset so the next image starts from the defaults.
      bgSettings.setAlpha(0);
      AppStateManager.getInstance()
              .setHomeChanged(true)
              .setBackgroundChanged(true);
      viewModel.setBackgroundDesign(bgSettings, false);
      viewModel.clearReset();
      viewModel.notifyDesignChanged();

      bgAdapter.setSelectedIndex(position);
      refreshItems();
    }
  }

  /**
   * Does nothing until the adapter, the view and its layout manager exist. The page holds as many
   * 56dp cells as the width allows, rounded up: 1080px at density 3 is 1080/168 = 6.4, so 7 cells.
   * The strip then scrolls so the selected color sits near the middle: selected index 10 with 7
   * cells scrolls to 10 - 3 = 7, and the result is never below 0.
   */
  public final void attachAdapter() {
    if (bgAdapter == null || recyclerView == null) {
      return;
    }
    RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
    if (lm == null) {
      return;
    }
    int columns = (int) Math.ceil((float) recyclerView.getWidth() / FocusUtils.dpToPx(requireContext(), 56f));
    ((LinearLayoutPagerManager) lm).setItemsPerPage(Math.max(1, columns));
    recyclerView.setAdapter(bgAdapter);
    // center selected color item
    recyclerView.scrollToPosition(Math.max(0, bgAdapter.getSelectedIndex() - columns / 2));
  }

  /**
   * Restores the 5 items per page that the base class set when it created the layout manager.
   */
  public final void attachDefaultAdapter() {
    if (itemAdapter == null || recyclerView == null) {
      return;
    }
    RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
    if (lm == null) {
      return;
    }
    ((LinearLayoutPagerManager) lm).setItemsPerPage(5);
    recyclerView.setAdapter(itemAdapter);
  }

  /**
   * Needs itemAdapter, which exists only after the base onViewCreated has run.
   */
  public final void refreshItems() {
    itemAdapter.setItems(buildItems());
  }
}
