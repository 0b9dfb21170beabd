/*
 * Shows the per-app proxy screen backed by AppProxyViewModel: a switch for the global mode (2 or
 * 3), an add row, and the app keys grouped by their per-app mode. onViewCreated gives each row
 * type a click handler, observes the mode and selection LiveData on the view lifecycle, and then
 * calls loadSelection. Each published value rebuilds the full list and applies it through a
 * DiffUtil pass. Dialogs add an app, change one app's mode or remove it, and the view model saves
 * each change and republishes the selection, which triggers the next rebuild.
 */
package app.proxy.ui;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;

import androidx.recyclerview.widget.LinearLayoutManager;

import androidx.lifecycle.ViewModelProvider;

import lib.ui.kit.adapter.ItemAdapter;
import lib.ui.kit.bar.TitleBar;
import app.dialog.DialogBuilder;
import lib.ui.kit.item.HeaderItem;
import lib.ui.kit.item.HeaderItemDelegate;
import lib.ui.kit.item.IconItem;
import lib.ui.kit.item.IconItemDelegate;
import lib.support.ui.items.ItemDelegate;
import lib.ui.kit.item.ItemDiffCallback;
import lib.ui.kit.item.OnItemClickListener;
import lib.ui.kit.item.SwitchItem;
import lib.ui.kit.item.SwitchItemDelegate;
import lib.ui.kit.item.SwitchSummaryItem;
import lib.ui.kit.item.TextItem;
import lib.ui.kit.item.TextItemDelegate;

import app.core.SettingsProvider;
import app.core.settings.proxy.model.ItemFilter;
import app.graphics.DrawableUtils;
import app.url.util.HintUtils;
import app.browser.common.base.BaseFragment;
import app.galvobex.GalvoBexUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import via.mod.R;

public class AppProxyFragment extends BaseFragment {
  /**
   * Null until A1 obtains it, so handlers depend on A1 having run.
   */
  public AppProxyViewModel viewModel;

  public ItemAdapter adapter;

  @Override
  public void A1(Bundle savedInstanceState) {
    super.A1(savedInstanceState);

    // ViewModelProvider scopes the instance to this fragment, so a recreated view reuses the
    // already loaded selection.
    viewModel = new ViewModelProvider(this, SettingsProvider.getViewModelFactory()).get(AppProxyViewModel.class);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
    recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());

    // Starts empty so the first update inserts every row.
    adapter = new ItemAdapter(Collections.emptyList());
    ItemDelegate delegate;
    delegate = new SwitchItemDelegate();
    delegate.setOnItemClickListener(
        (OnItemClickListener<SwitchItem>) (v, pos, item) -> onProxySwitched(v, pos, item));
    adapter.register(SwitchItem.class, delegate);

    delegate = new TextItemDelegate();
    delegate.setOnItemClickListener(
        (OnItemClickListener<TextItem>) (v, pos, item) -> onAppClicked(v, pos, item));
    adapter.register(TextItem.class, delegate);

    delegate = new IconItemDelegate();
    delegate.setOnItemClickListener(
        (OnItemClickListener<IconItem>) (v, pos, item) -> onHelpItemClicked(v, pos, item));
    adapter.register(IconItem.class, delegate);

    // Headers are display only and get no listener.
    adapter.register(HeaderItem.class, new HeaderItemDelegate());

    recyclerView.setAdapter(adapter);

    // Observers are bound to the view lifecycle and go away with the view.
    observeViewModel();

    // loadSelection publishes the mode first and then a fresh selection, and each one triggers a
    // rebuild.
    viewModel.loadSelection();
  }

  @Override
  public void setupToolbar(TitleBar titleBar) {
    super.setupToolbar(titleBar);
    HintUtils.setTitle(titleBar, Y0(R.string.l2));
  }

  // Events and listeners

  private void onProxySwitched(View v, int pos, SwitchItem item) {
    // Checked gives 2 and unchecked gives 3. setMode stores 3 as selective mode on and then
    // republishes the mode.
    viewModel.setMode(item.isChecked() ? 2 : 3);
  }

  public final void onAppClicked(View v, int pos, TextItem item) {
    showAppOptions(item.getTitle());
  }

  private void onHelpItemClicked(View v, int pos, IconItem item) {
    showInputDialog();
  }

  private void onInputConfirmed(View view, DialogBuilder.Result result) {
    // The typed text is normalized before it is used as a key.
    String query = GalvoBexUtils.normalizeQuery(result.edits[0]);
    // With the box ticked the app gets 3. Otherwise global 2 gives 1 and global 3 gives 2. For
    // example, in global mode 3 the dialog has no checkbox, and an unticked result saves the entry
    // with mode 2.
    int mode = result.checked ? 3 : (viewModel.getMode() == 2 ? 1 : 2);
    viewModel.setAppMode(query, mode);
  }

  /**
   * Position 0 gives mode 1, 1 gives 2, 2 gives 3, and any other position falls back to 1.
   */
  public final int indexToMode(int index) {
    if (index == 2) {
      return 3;
    }
    return index == 1 ? 2 : 1;
  }

  /**
   * Reverse mapping: mode 2 gives 1, mode 3 gives 2, and every other mode, including 0, gives
   * position 0.
   */
  public final int modeToIndex(int mode) {
    int index = 0;
    if (mode == 2) {
      index = 1;
    } else if (mode == 3) {
      index = 2;
    }
    return index;
  }

  private void onModeSelected(
      String app, AdapterView parent, View view, int position, long viewId) {
    viewModel.setAppMode(app, indexToMode(position));
  }

  private void onRemoveClicked(String app, View view) {
    viewModel.removeApp(app);
  }

  // ViewModel events

  private void onModeChanged(Integer mode) {
    // The selection may still be null here, and buildItems then returns only the two fixed rows.
    List<Object> items = buildItems(mode, viewModel.getSelection());
    updateItems(items);
  }

  private void onSelectionChanged(ItemFilter selection) {
    List<Object> items = buildItems(viewModel.getMode(), selection);
    updateItems(items);
  }

  // Utilities

  public final void showInputDialog() {
    // The message and the checkbox both depend on the global mode being 2, the same test
    // onInputConfirmed applies.
    CharSequence message = Y0(viewModel.getMode() == 2 ? R.string.l3 : R.string.l4);

    DialogBuilder builder = DialogBuilder.create(requireContext())
        .setTitle(Y0(R.string.b5))
        .setMessage(message)
        .addEditText("", "www.example.com", InputType.TYPE_CLASS_TEXT)
        .setNeutralButton(android.R.string.ok, this::onInputConfirmed)
        .setPositiveButton(android.R.string.cancel, null);

    // The checkbox is offered only in mode 2, where ticking it stores mode 3 instead of 1.
    if (viewModel.getMode() == 2) {
      builder.setCheckBox(R.string.c4, false);
    }

    builder.show();
  }

  public final void updateItems(List<Object> items) {
    // The diff must be taken before setItems, while the adapter still returns the old list.
    androidx.recyclerview.widget.DiffUtil.DiffResult result = androidx.recyclerview.widget.DiffUtil.calculateDiff(
        new ItemDiffCallback(adapter.getItems(), items));
    adapter.setItems(items);
    // Applying the diff after the swap lets the animator play only the rows that actually changed.
    result.dispatchUpdatesTo(adapter);
  }

  public final List<Object> buildItems(int global, ItemFilter selection) {
    List<Object> items = new ArrayList<>();

    // Stable ids for the switch and add rows, which every build contains. App rows are keyed by
    // the string's hashCode.
    final int MODE = 1;
    final int ADD = 2;

    // The global mode is 2 or 3 here, and 3 gives summary l5 and a checked switch.
    String mode = Y0(global == 3 ? R.string.l5 : R.string.ch);

    SwitchSummaryItem i;
    i = new SwitchSummaryItem(
        MODE, Y0(R.string.l2), mode, global == 3);
    items.add(i);

    items.add(new IconItem(
        ADD, Y0(R.string.b5),
        DrawableUtils.createIcon(
            requireContext(), R.drawable.az, R.string.sx)));

    // With no selection loaded yet, the list stops after the two fixed rows.
    if (selection == null) {
      return items;
    }

    List<String> activeApps, bypassedApps, proxiedApps;

    // Keys under 2 form the first section, with its own header only when the list is non-empty.
    activeApps = selection.getKeys(2);
    if (!activeApps.isEmpty()) {
      items.add(new HeaderItem(Y0(R.string.ch)));
      for (String app : activeApps) {
        items.add(new TextItem(app.hashCode(), app));
      }
    }

    // Keys under 3 and 1 share one header. Only the rows for 3 get the c4 summary.
    bypassedApps = selection.getKeys(3);
    proxiedApps = selection.getKeys(1);
    if (!bypassedApps.isEmpty() || !proxiedApps.isEmpty()) {
      // The header text follows viewModel.getMode(), not the global argument.
      mode = Y0(viewModel.getMode() == 2 ? R.string.h7 : R.string.bw);
      items.add(new HeaderItem(mode));

      for (String app : bypassedApps) {
        items.add(new TextItem(app.hashCode(), app, Y0(R.string.c4)));
      }

      for (String app : proxiedApps) {
        items.add(new TextItem(app.hashCode(), app));
      }
    }

    return items;
  }

  public final void showAppOptions(String app) {
    // An empty or missing title opens nothing.
    if (app == null || app.isEmpty()) {
      return;
    }

    // Preselects the app's mode through modeToIndex, and getAppMode falls back to the global mode
    // when the key is missing. Picking a choice saves at once through indexToMode, the negative
    // button removes the app, and the neutral button has no handler.
    DialogBuilder.create(requireContext())
        .setTitle(GalvoBexUtils.formatWithDecoded(app))
        .setSingleChoiceItems(new String[]{
            Y0(R.string.bq), Y0(R.string.cb), Y0(R.string.c4)
        }, modeToIndex(viewModel.getAppMode(app)),
            (parent, view, position, viewId) ->
                onModeSelected(app, parent, view, position, viewId))
        .setNeutralButton(android.R.string.ok, null)
        .setNegativeButton(R.string.s, (view) ->
            onRemoveClicked(app, view))
        .show();
  }

  /**
   * Both observers rebuild the whole list and read the other value from the view model.
   */
  public final void observeViewModel() {
    viewModel.getModeLive()
        .observe(getViewLifecycleOwner(), this::onModeChanged);
    viewModel.getSelectionLive()
        .observe(getViewLifecycleOwner(), this::onSelectionChanged);
  }
}
