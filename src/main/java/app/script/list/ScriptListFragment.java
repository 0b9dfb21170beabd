/*
 * Shows the settings screen for one user script, identified by an id in the fragment arguments.
 * The screen has a run-at choice, two rule lists, file and link script entries, and menu rows.
 * onViewCreated registers a binder for each item type, observes the view model's refresh signal
 * and asks the view model to load the page. Each signal rebuilds the full item list in buildItems
 * and diffs it into the adapter. Dialog callbacks call into the view model, so apart from
 * single-row refreshes of script items, rows change only through that rebuild.
 */
package app.script.list;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.common.FileViewerFragment;
import app.browser.common.base.BaseFragment;
import app.browser.common.rx.LifecycleTransformer;
import app.common.util.DateUtils;
import app.url.util.HintUtils;
import app.url.util.LayoutUtils;
import app.graphics.DrawableUtils;
import app.script.ScriptEditorFragment;
import app.core.SettingsProvider;
import app.ui.picker.rows.ClickableRowAdapter;
import app.ui.picker.rows.OnRowClickListener;

import androidx.core.util.Pair;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;

import io.reactivex.rxjava3.core.Single;

import dev.kit.download.util.FileNameUtils;
import app.dialog.DialogBuilder;
import app.dialog.DialogBuilder.Result;
import lib.ui.item.ActionItem;
import lib.ui.item.ActionItemBinder;
import lib.ui.item.ClickableItemBinder;
import lib.ui.kit.item.HeaderItem;
import lib.ui.item.HeaderItemBinder;
import lib.ui.kit.item.OnItemClickListener;
import lib.ui.kit.item.TextItem;
import lib.ui.item.TextItemBinder;
import lib.kit.ui.adapter.MultiTypeAdapter;
import dev.kit.ui.args.BundleBuilder;
import lib.ui.util.FragmentUtils;
import lib.ui.util.StringUtils;
import lib.kit.ui.util.UiUtils;
import lib.ui.kit.bar.TitleBar;
import lib.webview.script.model.UserScript;

import via.mod.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ScriptListFragment extends BaseFragment {
  /**
   * Created in onViewCreated, and only when the arguments carry an id, so any method that touches
   * it must run after a successful setup.
   */
  public MultiTypeAdapter adapter;
  
  /**
   * Set in the A1 override and read by almost every handler below.
   */
  public SelectionViewModel viewModel;
  
  /**
   * Runs when the editor reports back under "script_result_v2". If the bundle carries an id, the
   * page for that id is reloaded and the id is republished on the parent fragment manager under
   * "editor_result". The listener is cleared either way, so each openScriptEditor call handles at
   * most one result.
   */
  private void handleScriptResult(String paramString, Bundle paramBundle) {
    if (paramBundle != null && paramBundle.containsKey("id")) {
      int i = paramBundle.getInt("id");
      viewModel.loadPage(i);
      // A fresh bundle holds only the id, so any other keys from the editor are not passed on.
      paramBundle = BundleBuilder.create().putInt("id", i).build();
      getParentFragmentManager().setFragmentResult("editor_result", paramBundle);
    } 
    getParentFragmentManager().clearFragmentResultListener("script_result_v2");
  }
  
  /**
   * Builds the arguments that onViewCreated reads. The id must not be -1, because that value makes
   * onViewCreated skip all setup.
   */
  public static Bundle createArguments(int paramInt) {
    Bundle bundle = new Bundle();
    bundle.putInt("id", paramInt);
    return bundle;
  }
  
  /**
   * Bound to the rule dialog's negative button. The action is handed to the view model's
   * toggleItem, and the list redraws when the view model signals.
   */
  private void deleteRule(RuleItem paramRuleItem, View paramView) {
    viewModel.toggleItem(paramRuleItem);
  }
  
  /**
   * Only editable rules accept a new pattern, and only the first edit field is read. A null or
   * empty edits array leaves the rule unchanged.
   */
  private void updateRulePattern(RuleItem paramRuleItem, View paramView, Result paramResult) {
    if (paramRuleItem.getEditable()) {
      String[] arrayOfString = paramResult.edits;
      if (arrayOfString != null && arrayOfString.length > 0)
        viewModel.editItem(paramRuleItem, arrayOfString[0]); 
    } 
  }
  
  /**
   * verifyScriptFile runs this on an io thread, so the hasEntry lookup stays off the main thread.
   */
  private Boolean validateScript(String paramString) {
    return viewModel.hasEntry(paramString);
  }
  
  /**
   * Ids 1 and 2 are the two add rows built in buildItems. Id 1 sits under the first rule header
   * and adds with flag true; id 2 sits under the second and adds with flag false. Any other id is
   * ignored.
   */
  private void onAddRuleClick(View paramView, int paramInt, ActionItem paramActionItem) {
    paramInt = paramActionItem.getId();
    if (paramInt == 1) {
      showAddRuleDialog(true);
    } else if (paramInt == 2) {
      showAddRuleDialog(false);
    } 
  }
  
  /**
   * The first edit field holds the new pattern, and the flag comes from whichever add row was
   * tapped.
   */
  private void onAddRuleConfirmed(boolean paramBoolean, View paramView, Result paramResult) {
    viewModel.addPending(paramResult.edits[0], paramBoolean);
  }
  
  /**
   * The dialog position indexes the same level array used to build the choices. For example,
   * position 0 stores level 0 and position 3 stores level 4.
   */
  private void onChoiceSelected(int[] paramArrayOfint, AdapterView paramAdapterView, View paramView, int paramInt, long paramLong) {
    viewModel.setCurrentLevel(paramArrayOfint[paramInt]);
  }
  
  private void onClearConfirmed(View paramView, Result paramResult) {
    viewModel.resetChanges();
  }
  
  private void onEditScriptClick(ScriptItem paramScriptItem, View paramView) {
    FragmentUtils.startFragment(this, FileViewerFragment.class, FileViewerFragment.createArguments(paramScriptItem.getPath()));
  }
  
  /**
   * Menu ids match the TextItems built in buildItems: 3 is the run-at row, 4 opens the editor, 5
   * is the script title row and opens the stats, and 6 clears. Any other id does nothing.
   */
  private void onMenuItemClick(View paramView, int paramInt, TextItem paramTextItem) {
    paramInt = paramTextItem.getId();
    if (paramInt != 3) {
      if (paramInt != 4) {
        if (paramInt != 6) {
          if (paramInt == 5)
            showStatsDialog(); 
        } else {
          showClearDialog();
        } 
      } else {
        openScriptEditor();
      } 
    } else {
      showRunAtDialog();
    } 
  }
  
  private void onRuleClick(View paramView, int paramInt, RuleItem paramRuleItem) {
    showRuleDialog(paramRuleItem);
  }
  
  private void onRulesUpdated(Void paramVoid) {
    refreshList();
  }
  
  private void onScriptClick(View paramView, int paramInt, ScriptItem paramScriptItem) {
    showScriptInfo(paramScriptItem, paramInt);
  }
  
  private void onScriptInfoClick(ScriptItem paramScriptItem, View paramView) {
    UiUtils.copyText(requireContext(), paramScriptItem.getName(), R.string.w6);
  }
  
  /**
   * The dialog result is ignored; the script's name is checked in the background.
   */
  private void onScriptNameConfirmed(ScriptItem paramScriptItem, View paramView, Result paramResult) {
    verifyScriptFile(paramScriptItem.getName());
  }
  
  /**
   * A false result shows a toast that names a file name guessed from the script name. A true
   * result re-binds the row whose name matches.
   */
  private void onScriptValidated(String paramString, Boolean paramBoolean) {
    if (!paramBoolean.booleanValue()) {
      paramString = FileNameUtils.guessFileName(paramString, null, null);
      UiUtils.showToast(requireContext(), Z0(R.string.i0, new Object[] { paramString }));
    } else {
      removeScriptItem(paramString);
    } 
  }
  
  @Override
  public void A1(Bundle paramBundle) {
    super.A1(paramBundle);
    this.viewModel = new ViewModelProvider(this, SettingsProvider.getViewModelFactory()).get(SelectionViewModel.class);
  }
  
  /**
   * Builds the whole list from view model state, in a fixed order. First come the script title and
   * run-at rows, when page info exists. Next come the first rule header with its rules and add
   * row, then the second rule header likewise. The file and link sections follow, each only when
   * non-empty. A final header with the edit and clear rows ends the list. The rule headers and add
   * rows are always present, even when their lists are null.
   */
  public final List<Object> buildItems() {
    ArrayList<Object> arrayList = new ArrayList<>();
    UserScript userScript = viewModel.getPageInfo();
    if (userScript != null) {
      arrayList.add(new TextItem(5, userScript.getName(), userScript.getVersion()));
      // A known current level shows its own name. Otherwise the base level's name goes into a
      // formatted string, or fixed text is used when the base level is unknown too. For example,
      // current 0 with base 2 yields the formatted text around "document-end".
      String str = getRunAtName(viewModel.getCurrentLevel());
      if (str.isEmpty()) {
        str = getRunAtName(viewModel.getBaseLevel());
        if (str.isEmpty()) {
          str = Y0(R.string.eq);
        } else {
          str = Z0(R.string.ep, new Object[] { str });
        } 
        arrayList.add(new TextItem(3, Y0(R.string.po), str));
      } else {
        arrayList.add(new TextItem(3, Y0(R.string.po), str));
      } 
    } 
    List<RuleItem> list = viewModel.getRemovedEntries();
    arrayList.add(new HeaderItem(Y0(R.string.lf)));
    if (list != null && !list.isEmpty())
      arrayList.addAll(list); 
    arrayList.add(new ActionItem(1, Y0(R.string.b2), DrawableUtils.createIcon(requireContext(), R.drawable.az, R.string.sx)));
    list = viewModel.getAddedEntries();
    arrayList.add(new HeaderItem(Y0(R.string.ha)));
    if (list != null && !list.isEmpty())
      arrayList.addAll(list); 
    arrayList.add(new ActionItem(2, Y0(R.string.b0), DrawableUtils.createIcon(requireContext(), R.drawable.az, R.string.sx)));
    List<ScriptItem> scriptList = viewModel.getFileEntries();
    if (!scriptList.isEmpty()) {
      arrayList.add(new HeaderItem(Y0(R.string.p_)));
      arrayList.addAll(scriptList);
    } 
    scriptList = viewModel.getLinkEntries();
    if (!scriptList.isEmpty()) {
      arrayList.add(new HeaderItem(Y0(R.string.ph)));
      arrayList.addAll(scriptList);
    } 
    arrayList.add(new HeaderItem(Y0(R.string.qt)));
    arrayList.add(new TextItem(4, Y0(R.string.go)));
    arrayList.add(new TextItem(6, Y0(R.string.ah)));
    return arrayList;
  }
  
  @Override
  public void onSetupTitleBar(TitleBar paramTitleBar) {
    super.onSetupTitleBar(paramTitleBar);
    HintUtils.setTitle(paramTitleBar, R.string.x);
  }
  
  // maps a run-at flag to its userscript name, or "" for an unknown flag
  public final String getRunAtName(int paramInt) {
    // Only the single values 1, 2, 4 and 8 are known; a combined value such as 3 also returns the
    // empty string.
    if (paramInt != 1) {
      if (paramInt != 2) {
        if (paramInt != 4) {
          if (paramInt != 8)
            return ""; 
          return "context-menu";
        } 
        return "document-idle";
      } 
      return "document-end";
    } 
    return "document-start";
  }
  
  /**
   * Only the neutral button is given an action, which resets the pending changes; the positive
   * button has no listener.
   */
  public final void showClearDialog() {
    DialogBuilder.create(requireContext()).setTitle(R.string.ah).setMessage(R.string.pb).setNeutralButton(17039370, (view, result) -> onClearConfirmed(view, result))
        .setPositiveButton(17039360, null).show();
  }
  
  /**
   * The diff is computed against the adapter's current items before the new list is swapped in. If
   * it were computed after setItems, it would compare the new list with itself and dispatch no
   * changes.
   */
  public final void updateAdapter(List<Object> paramList) {
    DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new ScriptDiffCallback(adapter.getItems(), paramList));
    adapter.setItems(paramList);
    diffResult.dispatchUpdatesTo(adapter);
  }
  
  /**
   * Does nothing until page info has loaded. The result listener is registered before the editor
   * starts, with this fragment as lifecycle owner, so a result the editor posts reaches
   * handleScriptResult.
   */
  public final void openScriptEditor() {
    if (viewModel.getPageInfo() == null)
      return; 
    int i = viewModel.getPageInfo().getId();
    getParentFragmentManager().setFragmentResultListener("script_result_v2", this, (key, bundle) -> handleScriptResult(key, bundle));
    FragmentUtils.startFragment(this, ScriptEditorFragment.class, ScriptEditorFragment.createArguments(i));
  }
  
  /**
   * Choice 0 stands for level 0 and is labelled from the base level; choices 1 to 3 are levels 1,
   * 2 and 4. The checked index k starts at 0 and moves only when the current level is one of those
   * three, so a current level of 0 or 8 both check the first choice.
   */
  public void showRunAtDialog() {
    int i = viewModel.getBaseLevel();
    int j = viewModel.getCurrentLevel();
    int[] arrayOfInt = { 0, 1, 2, 4 };
    String[] arrayOfString = new String[4];
    int k = 0;
    // Index 0 is skipped here because its label depends on the base level and is filled in after
    // the loop.
    for (int m = 1; m < 4; m++) {
      arrayOfString[m] = getRunAtName(arrayOfInt[m]);
      if (j == arrayOfInt[m])
        k = m; 
    } 
    String str = getRunAtName(i);
    if (str.isEmpty()) {
      str = Y0(R.string.eq);
    } else {
      str = Z0(R.string.ep, new Object[] { str });
    } 
    arrayOfString[0] = str;
    DialogBuilder.create(requireContext()).setTitle(R.string.po).setSingleChoiceItems(arrayOfString, k,
        (parent, view, position, id) -> onChoiceSelected(arrayOfInt, parent, view, position, id)).show();
  }
  
  /**
   * Editable rules get an edit field prefilled with the pattern and a neutral button that saves
   * the first field. Read-only rules only show the pattern as the message. Both kinds get the
   * delete button.
   */
  public final void showRuleDialog(final RuleItem item) {
    DialogBuilder dialogBuilder = DialogBuilder.create(requireContext());
    dialogBuilder.setTitle(R.string.x);
    if (item.getEditable()) {
      // The field's hint depends on the enabled flag, using the same two labels that
      // showAddRuleDialog picks for flag true and false.
      dialogBuilder.addEditText(item.getPattern(), Y0(item.getEnabled() ? R.string.le : R.string.h8), 1);
    } else {
      dialogBuilder.setMessage(item.getPattern());
    } 
    dialogBuilder.setNegativeButton(R.string.s, view -> deleteRule(item, view));
    if (item.getEditable()) {
      dialogBuilder.setPositiveButton(17039360, null);
      dialogBuilder.setNeutralButton(17039370, (view, result) -> updateRulePattern(item, view, result));
    } else {
      dialogBuilder.setNeutralButton(17039370, null);
    } 
    dialogBuilder.show();
  }
  
  public final void refreshList() {
    updateAdapter(buildItems());
  }
  
  /**
   * Finds the first ScriptItem in the adapter whose full name equals the argument and re-binds
   * only that row. If none matches, nothing happens. The adapter's item list itself is not
   * changed.
   */
  public final void removeScriptItem(String paramString) {
    List<?> list = adapter.getItems();
    int i = list.size();
    int j = 0;
    while (true) {
      if (j >= i) {
        j = -1;
        break;
      } 
      // paramString must not be null, because equals is called on it.
      if (list.get(j) instanceof ScriptItem && paramString.equals(((ScriptItem)list.get(j)).getName()))
        break; 
      j++;
    } 
    if (j == -1)
      return; 
    adapter.updateItem(j);
  }
  
  /**
   * The title and hint follow the flag, so the dialog matches the add row that opened it. The
   * prefilled text gives the user a pattern to edit.
   */
  public final void showAddRuleDialog(boolean paramBoolean) {
    DialogBuilder.create(requireContext()).setTitle(paramBoolean ? R.string.b2 : R.string.b0).addEditText("https://*/*", 
        Y0(paramBoolean ? R.string.le : R.string.h8), 1).setNeutralButton(17039370, (view, result) -> onAddRuleConfirmed(paramBoolean, view, result)).setPositiveButton(
        17039360, null).show();
  }
  
  /**
   * An entry with a path is checked on disk. If the file is missing, the item is disabled, its row
   * is refreshed, and a dialog offers to verify the name or copy it, after which the method stops.
   * Otherwise, or when there is no path, the item is re-enabled if needed. An info dialog then
   * lists the name, plus the path, modified time and size when a file exists.
   */
  public final void showScriptInfo(final ScriptItem item, int paramInt) {
    int i;
    ArrayList<Pair<CharSequence, CharSequence>> arrayList = new ArrayList<>();
    arrayList.add(Pair.create(Y0(R.string.k6), item.getName()));
    if (item.getPath() != null && !item.getPath().isEmpty()) {
      File file = new File(item.getPath());
      if (!file.exists()) {
        if (item.getEnabled()) {
          item.setEnabled(false);
          adapter.updateItem(paramInt);
        } 
        DialogBuilder.create(requireContext()).setTitle(R.string.pe).setMessage(R.string.pd).setNeutralButton(R.string.v, (view, result) -> onScriptNameConfirmed(item, view, result)).setPositiveButton(
            17039360, null).setNegativeButton(R.string.n, view -> onScriptInfoClick(item, view)).show();
        return;
      } 
      arrayList.add(Pair.create(Y0(R.string.k0), file.getAbsolutePath()));
      arrayList.add(Pair.create(Y0(R.string.k5), DateUtils.formatDateTime(requireContext(), file.lastModified())));
      arrayList.add(Pair.create(Y0(R.string.k3), LayoutUtils.formatFileSize(file.length())));
      // i records whether file details were added; it gates the edit button below.
      i = 1;
    } else {
      i = 0;
    } 
    if (!item.getEnabled()) {
      item.setEnabled(true);
      adapter.updateItem(paramInt);
    } 
    DialogBuilder dialogBuilder = DialogBuilder.create(requireContext()).setTitle(R.string.pe).setMessage(StringUtils.formatPairs(arrayList)).setNeutralButton(17039370, null);
    if (i != 0)
      dialogBuilder.setNegativeButton(R.string.xm, view -> onEditScriptClick(item, view)); 
    dialogBuilder.show();
  }
  
  /**
   * Reached only from the menu row with id 5, which buildItems adds only when page info is
   * present, so userScript is expected to be non-null. Homepage, update URL and author rows appear
   * only when non-empty. The size row appears only when the text length is non-zero.
   */
  public final void showStatsDialog() {
    ArrayList<Pair<CharSequence, CharSequence>> arrayList = new ArrayList<>();
    UserScript userScript = viewModel.getPageInfo();
    arrayList.add(Pair.create(Y0(R.string.k2), userScript.getName()));
    arrayList.add(Pair.create(Y0(R.string.k7), userScript.getVersion()));
    if (!TextUtils.isEmpty(userScript.getHomepage()))
      arrayList.add(Pair.create(Y0(R.string.k1), userScript.getHomepage())); 
    if (!TextUtils.isEmpty(userScript.getUpdateUrl()))
      arrayList.add(Pair.create(Y0(R.string.k4), userScript.getUpdateUrl())); 
    if (!TextUtils.isEmpty(userScript.getAuthor()))
      arrayList.add(Pair.create(Y0(R.string.jz), userScript.getAuthor())); 
    arrayList.add(Pair.create(Y0(R.string.k5), DateUtils.formatDateTime(requireContext(), userScript.getModifiedTime())));
    arrayList.add(Pair.create(Y0(R.string.jy), DateUtils.formatDateTime(requireContext(), userScript.getCreatedTime())));
    if (viewModel.getTextLength() != 0) {
      int i = viewModel.getTextLength();
      arrayList.add(Pair.create(Y0(R.string.k3), LayoutUtils.formatFileSize(i)));
    } 
    DialogBuilder.create(requireContext()).setTitle(R.string.q0).setMessage(StringUtils.formatPairs(arrayList)).setNeutralButton(17039370, null).show();
  }
  
  /**
   * Shows a toast at once, runs the lookup on an io thread and delivers the result on the main
   * thread. The subscription is tied to the view lifecycle owner through LifecycleTransformer, and
   * errors are only logged through Timber.
   */
  public final void verifyScriptFile(String paramString) {
    UiUtils.showToast(requireContext(), R.string.gc);
    Single.fromCallable(() -> validateScript(paramString)).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).to(LifecycleTransformer.bind(getViewLifecycleOwner()))
        .subscribe(result -> onScriptValidated(paramString, result), timber.log.Timber::w);
  }
  
  @Override
  public void onViewCreated(View paramView, Bundle paramBundle) {
    super.onViewCreated(paramView, paramBundle);
    int i;
    if (getArguments() == null) {
      i = -1;
    } else {
      i = getArguments().getInt("id", -1);
    } 
    if (i == -1)
      return; 
    this.recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
    this.recyclerView.setItemAnimator(new DefaultItemAnimator());
    // The adapter starts empty, so the first refresh fills it through a diff from an empty list.
    this.adapter = new MultiTypeAdapter(Collections.emptyList());
    ClickableItemBinder textBinder = new TextItemBinder();
    textBinder.setOnItemClickListener((OnItemClickListener<TextItem>) (view, position, item) -> onMenuItemClick(view, position, item));
    this.adapter.register(TextItem.class, textBinder);
    ClickableItemBinder actionBinder = new ActionItemBinder();
    actionBinder.setOnItemClickListener((OnItemClickListener<ActionItem>) (view, position, item) -> onAddRuleClick(view, position, item));
    this.adapter.register(ActionItem.class, actionBinder);
    // Every item class that buildItems adds is registered here, so each object in the list has a
    // binder.
    ClickableRowAdapter ruleDelegate = new RuleItemDelegate();
    ruleDelegate.setClickListener((OnRowClickListener<RuleItem>) (view, position, item) -> onRuleClick(view, position, item));
    this.adapter.register(RuleItem.class, ruleDelegate);
    this.adapter.register(HeaderItem.class, new HeaderItemBinder());
    ClickableRowAdapter scriptDelegate = new ScriptItemDelegate();
    scriptDelegate.setClickListener((OnRowClickListener<ScriptItem>) (view, position, item) -> onScriptClick(view, position, item));
    this.adapter.register(ScriptItem.class, scriptDelegate);
    this.recyclerView.setAdapter(adapter);
    // The observer is bound to the view lifecycle owner rather than the fragment, so each
    // recreated view gets its own observer. loadPage runs after the observer is in place.
    this.viewModel.getRefreshSignal().observe(getViewLifecycleOwner(), signal -> onRulesUpdated(signal));
    this.viewModel.loadPage(i);
  }
}
