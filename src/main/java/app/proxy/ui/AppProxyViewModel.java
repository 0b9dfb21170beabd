/*
 * Keeps the per-app proxy screen's state: a global mode of 2 or 3 derived from the selective-mode
 * preference, and an ItemFilter mapping app keys to per-app modes read from the ProxyAppStore.
 * Per-app writes update both the in-memory filter and the store, then republish the same filter
 * object through selectionLive. setMode writes the preference, and refreshMode republishes the
 * mode. setAppMode and removeApp work through the filter, so they have no effect until
 * loadSelection has built it.
 */
package app.proxy.ui;

import androidx.lifecycle.LiveData;

import androidx.lifecycle.MutableLiveData;

import app.core.proxy.ui.filter.AppKeyUtils;
import app.core.settings.proxy.model.ItemFilter;
import app.browser.data.prefs.AppSettings;
import app.browser.data.prefs.PrefsEditor;
import app.galvobex.GalvoBex;
import app.galvobex.GalvoBexEditor;
import app.browser.data.galvobex.store.ProxyAppStore;

import java.util.ArrayList;
import java.util.List;

import mark.via.common.rx.AutoDisposeViewModel;

public class AppProxyViewModel extends AutoDisposeViewModel {
  public final ProxyAppStore store;

  public final AppSettings prefs;

  /**
   * Null until loadSelection runs, and setAppMode and removeApp do nothing while it is null.
   */
  public ItemFilter selection = null;

  public final MutableLiveData<Integer> modeLive
      = new MutableLiveData<>();
  public final MutableLiveData<ItemFilter> selectionLive
      = new MutableLiveData<>();

  public AppProxyViewModel(ProxyAppStore store, AppSettings prefs) {
    this.store = store;
    this.prefs = prefs;
  }

  public void setAppMode(final String app, int mode) {
    String key = AppKeyUtils.normalize(app);
    // The store is written only when selection.setMode reports true, and the entry is also marked
    // enabled so loadSelection will list it again.
    if (selection != null && selection.setMode(key, mode)) {
      GalvoBexEditor editor = store.edit(key);
      editor.setEnabled(true);
      editor.setProxyMode(mode);
      store.put(key, editor);
      selectionLive.setValue(selection);
    }
  }

  public int getMode() {
    // Fills the mode from preferences on first use. setValue stores the value synchronously, so
    // the unboxing below sees a value.
    if (modeLive.getValue() == null) {
      refreshMode();
    }
    return modeLive.getValue();
  }

  public LiveData<Integer> getModeLive() {
    return modeLive;
  }

  public int getAppMode(String app) {
    return app == null ? getMode() : selection.getMode(app, getMode());
  }

  public ItemFilter getSelection() {
    return selection;
  }

  public MutableLiveData<ItemFilter> getSelectionLive() {
    return selectionLive;
  }

  public void loadSelection() {
    refreshMode();

    List<String> proxiedApps = new ArrayList<>();
    List<String> bypassedApps = new ArrayList<>();
    List<String> activeApps = new ArrayList<>();

    for (String app : store.keys()) {
      GalvoBex galvoBex = store.get(app);
      // Entries that are missing, disabled or have mode 0 are left out. Mode 3 goes under key 3,
      // mode 2 under key 2, and any other mode, for example 5, under key 1.
      int mode = galvoBex == null ? 0 : galvoBex.getProxyMode();
      boolean enabled = galvoBex != null && galvoBex.isEnabled();
      if (galvoBex == null || !enabled || mode == 0) {
        // Skip apps without an enabled conf or without a mode
        continue;
      }
      if (mode == 3) {
        proxiedApps.add(app);
      } else if (mode == 2) {
        bypassedApps.add(app);
      } else {
        activeApps.add(app);
      }
    }

    // A new filter replaces the old one on each load, so earlier in-memory edits are dropped in
    // favour of the store's contents.
    selection = new ItemFilter();
    selection.addAll(activeApps, 1);
    selection.addAll(bypassedApps, 2);
    selection.addAll(proxiedApps, 3);

    selectionLive.setValue(selection);
  }

  public void removeApp(String app) {
    app = AppKeyUtils.normalize(app);
    if (selection != null && selection.remove(app)) {
      // The filter is republished before the store is updated.
      selectionLive.setValue(selection);

      GalvoBexEditor editor = store.edit(app);
      // Mode 0 is the value loadSelection skips, and the entry is deleted only when the editor
      // reports nothing else left in it.
      editor.setProxyMode(0);
      if (editor.isEmpty()) {
        store.remove(app);
      } else {
        store.put(app, editor);
      }
    }
  }

  public void setMode(int mode) {
    PrefsEditor editor = prefs.edit();
    // Only 3 turns selective mode on. For example, setMode(1) stores off, and refreshMode then
    // publishes 2.
    editor.setSelectiveMode(mode == 3);
    prefs.save(editor);
    refreshMode();
  }

  public final void refreshMode() {
    int mode = prefs.edit().isSelectiveMode() ? 3 : 2;
    modeLive.setValue(mode);
  }
}
