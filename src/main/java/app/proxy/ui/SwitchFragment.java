/*
 * Shows an on/off list screen backed by SwitchViewModel: a switch row for the global enabled flag,
 * an add row, and the apps from a HostRuleSet split into a disabled section and an enabled
 * section. onViewCreated gives each row type a handler, observes the enabled flag and the rule set
 * on the view lifecycle, and then calls loadRules. Each published value rebuilds the whole list,
 * and a DiffUtil pass applies it. Dialogs add, retoggle or remove single apps through the view
 * model, and the values it republishes drive the next rebuild.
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
import lib.ui.kit.item.TextItem;
import lib.ui.kit.item.TextItemDelegate;

import app.core.SettingsProvider;
import app.browser.ui.settings.rules.HostRuleSet;
import app.graphics.DrawableUtils;
import app.url.util.HintUtils;
import app.browser.common.base.BaseFragment;
import app.galvobex.GalvoBexUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import via.mod.R;

public class SwitchFragment extends BaseFragment {
  /**
   * Null until A1 obtains it from ViewModelProvider with the shared factory, which keeps it for
   * this fragment's scope.
   */
  public SwitchViewModel viewModel;

  public ItemAdapter adapter;

  @Override
  public void A1(Bundle savedInstanceState) {
    super.A1(savedInstanceState);

    viewModel = new ViewModelProvider(this, SettingsProvider.getViewModelFactory()).get(SwitchViewModel.class);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
    recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());

    // Empty at first, so the first update inserts every row.
    adapter = new ItemAdapter(Collections.emptyList());

    ItemDelegate d;
    d = new TextItemDelegate();
    d.setOnItemClickListener(
        (OnItemClickListener<TextItem>) (v, pos, item) -> onAppClicked(v, pos, item));
    adapter.register(TextItem.class, d);

    d = new IconItemDelegate();
    d.setOnItemClickListener(
        (OnItemClickListener<IconItem>) (v, pos, item) -> onHelpItemClicked(v, pos, item));
    adapter.register(IconItem.class, d);

    adapter.register(HeaderItem.class, new HeaderItemDelegate());

    d = new SwitchItemDelegate();
    d.setOnItemClickListener(
        (OnItemClickListener<SwitchItem>) (v, pos, item) -> onSwitchToggled(v, pos, item));
    adapter.register(SwitchItem.class, d);

    recyclerView.setAdapter(adapter);

    // Observers are bound to the view lifecycle, so they are removed with the view and added again
    // in the next onViewCreated.
    observeViewModel();

    viewModel.loadRules();
  }

  @Override
  public void setupToolbar(TitleBar titleBar) {
    super.setupToolbar(titleBar);
    HintUtils.setTitle(titleBar, Y0(R.string.cd));
  }

  // Events

  private void onSwitchToggled(View view, int position, SwitchItem item) {
    // The new global value is the negation of the row's checked state as read here.
    viewModel.setEnabled(!item.isChecked());
  }

  private void onHelpItemClicked(View view, int position, IconItem item) {
    showInputDialog();
  }

  private void onInputConfirmed(boolean enabled, View view, DialogBuilder.Result result) {
    // enabled is the global flag captured when the dialog opened, and the new app is saved with
    // the opposite state. For example, with the global flag on, the typed entry is stored as
    // disabled.
    String app = GalvoBexUtils.normalizeQuery(result.edits[0]);
    viewModel.setAppEnabled(app, !enabled);
  }

  private void onModeSelected(String app, AdapterView parent, View view, int position, long id) {
    // Position 0 means enabled and position 1 means disabled, matching the choice order and the
    // preselection in showAppOptions.
    viewModel.setAppEnabled(app, position == 0);
  }

  private void onRemoveClicked(String app, View view) {
    viewModel.removeApp(app);
  }

  // ViewModel events

  private void onEnabledChanged(Boolean enabled) {
    // Rebuilds from the new flag and the current rules, which may still be null.
    List<Object> items = buildItems(enabled, viewModel.getRules());
    updateItems(items);
  }

  private void onSelectionChanged(HostRuleSet selection) {
    List<Object> items = buildItems(viewModel.isEnabled(), selection);
    updateItems(items);
  }

  private void onAppClicked(View view, int position, TextItem item) {
    showAppOptions(item.getTitle());
  }

  // Utilities

  public final void showInputDialog() {
    boolean enabled = viewModel.isEnabled();
    // The message uses the flag as it was when the dialog opened, and the same captured value goes
    // to the confirm handler, so a toggle while the dialog is open does not change what gets
    // saved.
    CharSequence message = Y0(enabled ? R.string.ax : R.string.ay);

    DialogBuilder.create(requireContext())
        .setTitle(R.string.b5)
        .setMessage(message)
        .addEditText("", "www.example.com", InputType.TYPE_CLASS_TEXT)
        .setNeutralButton(android.R.string.ok, (view, result) ->
            onInputConfirmed(enabled, view, result))
        .setPositiveButton(android.R.string.cancel, null)
        .show();
  }

  public final void updateItems(List<Object> items) {
    // The diff must be computed before setItems, while the adapter still holds the old list.
    androidx.recyclerview.widget.DiffUtil.DiffResult result = androidx.recyclerview.widget.DiffUtil.calculateDiff(
        new ItemDiffCallback(adapter.getItems(), items));
    adapter.setItems(items);
    result.dispatchUpdatesTo(adapter);
  }

  public final List<Object> buildItems(boolean enabled, HostRuleSet rules) {
    // Fixed ids for the two rows present on every build. App rows use the string's hashCode.
    final int SWITCH = 1;
    final int ADD = 2;

    List<Object> items = new ArrayList<>();

    items.add(new SwitchItem(
        SWITCH, Y0(R.string.cd), enabled));

    items.add(new IconItem(
        ADD, Y0(R.string.b5),
        DrawableUtils.createIcon(
            requireContext(), R.drawable.az, R.string.sx)));

    // With no rules yet, only the switch and add rows appear.
    if (rules == null) {
      return items;
    }

    // Each section is added only when its list is non-null and non-empty, and disabled apps come
    // first.
    if (rules.getDisabledApps() != null && !rules.getDisabledApps().isEmpty()) {
      items.add(new HeaderItem(
          Y0(R.string.mw)));
      for (String app : rules.getDisabledApps()) {
        items.add(new TextItem(app.hashCode(), app));
      }
    }

    if (rules.getEnabledApps() != null && !rules.getEnabledApps().isEmpty()) {
      // The header text of the enabled section follows the global flag.
      items.add(new HeaderItem(
          Y0(enabled ? R.string.mz : R.string.h7)));
      for (String app : rules.getEnabledApps()) {
        items.add(new TextItem(app.hashCode(), app));
      }
    }

    return items;
  }

  public final void showAppOptions(String app) {
    // A row without a title opens no dialog.
    if (app == null || app.isEmpty()) {
      return;
    }

    // Preselects 0 when the app is enabled and 1 otherwise. Picking a choice saves at once, the
    // negative button removes the app, and the neutral button has no handler.
    DialogBuilder.create(requireContext())
        .setTitle(GalvoBexUtils.formatWithDecoded(app))
        .setSingleChoiceItems(new String[]{
                Y0(R.string.mz), Y0(R.string.mw)
            }, viewModel.isAppEnabled(app)
                ? 0 : 1,
            (parent, view, position, viewId) ->
                onModeSelected(app, parent, view, position, viewId))
        .setNeutralButton(android.R.string.ok, null)
        .setNegativeButton(R.string.s, (view) ->
            onRemoveClicked(app, view))
        .show();
  }

  /**
   * Each observer rebuilds the whole list, reading the other value from the view model.
   */
  public final void observeViewModel() {
    viewModel.getEnabledLive().observe(getViewLifecycleOwner(), this::onEnabledChanged);
    viewModel.getRulesLive().observe(getViewLifecycleOwner(), this::onSelectionChanged);
  }
}
