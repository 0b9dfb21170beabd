/*
 * Keeps a three-valued global mode, derived from a boolean preference, and per-site modes stored
 * in the proxy app store, mirrored in an ItemFilter. The four package-private hooks isGlobal,
 * setGlobal, getState and setState decide which preference and which per-site state are used, so a
 * subclass can reuse all the logic for another option by overriding them. loadSelection must run
 * before per-site changes take effect; until then selection is null and getAppMode returns the
 * global mode.
 */
package app.proxy.ui;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

import app.browser.data.galvobex.store.ProxyAppStore;
import app.browser.data.prefs.AppSettings;
import app.browser.data.prefs.PrefsEditor;
import app.core.proxy.ui.filter.AppKeyUtils;
import app.core.settings.proxy.model.ItemFilter;
import app.galvobex.GalvoBex;
import app.galvobex.GalvoBexEditor;
import mark.via.common.rx.AutoDisposeViewModel;

/**
 * The microphone list (AppBypassFragment): the global mode (3 ask, 2 block) and each site's mode
 * (1 allow, 2 block, 3 ask), kept as the sites' state 2048.
 */
public class PerAppViewModel extends AutoDisposeViewModel {
    public final ProxyAppStore store;
    public final AppSettings prefs;
    public ItemFilter selection = null;
    public final MutableLiveData<Integer> modeLive = new MutableLiveData<>();
    public final MutableLiveData<ItemFilter> selectionLive = new MutableLiveData<>();

    public PerAppViewModel(ProxyAppStore store, AppSettings prefs) {
        this.store = store;
        this.prefs = prefs;
    }

    public int getMode() {
        // Filled lazily so the first call returns a value instead of unboxing null.
        if (modeLive.getValue() == null) refreshMode();
        return modeLive.getValue();
    }

    public void setMode(int mode) {
        PrefsEditor editor = prefs.getPrefs();
        // Only mode 3 is stored as on. Any other mode, for example 1, is stored as off and reads
        // back as 2.
        setGlobal(editor, mode == 3);
        prefs.savePrefs(editor);
        refreshMode();
    }

    public final void refreshMode() {
        // Turns the boolean back into a mode: on gives 3, off gives 2.
        modeLive.setValue(isGlobal(prefs.getPrefs()) ? 3 : 2);
    }

    // The option this model keeps: the global switch (on asks, off blocks) and each site's mode.
    boolean isGlobal(PrefsEditor editor) {
        return editor.isMicEnabled();
    }

    void setGlobal(PrefsEditor editor, boolean on) {
        editor.setMicEnabled(on);
    }

    int getState(GalvoBex conf) {
        return conf.getState2048();
    }

    void setState(GalvoBexEditor editor, int mode) {
        editor.setState2048(mode);
    }

    public LiveData<Integer> getModeLive() {
        return modeLive;
    }

    public ItemFilter getSelection() {
        return selection;
    }

    public LiveData<ItemFilter> getSelectionLive() {
        return selectionLive;
    }

    public int getAppMode(String app) {
        // A site with no entry of its own follows the global mode.
        return selection == null ? getMode() : selection.getMode(app, getMode());
    }

    public void setAppMode(String app, int mode) {
        String key = AppKeyUtils.normalizeKey(app);
        // Writes to the store and publishes only when the filter reports a change.
        if (selection != null && selection.setMode(key, mode)) {
            GalvoBexEditor editor = store.edit(key);
            // Marked enabled because loadSelection skips entries that are not enabled.
            editor.setEnabled(true);
            setState(editor, mode);
            store.save(key, editor);
            selectionLive.setValue(selection);
        }
    }

    public void removeApp(String app) {
        String key = AppKeyUtils.normalizeKey(app);
        if (selection != null && selection.remove(key)) {
            selectionLive.setValue(selection);
            GalvoBexEditor editor = store.edit(key);
            // State 0 means no mode of its own; loadSelection skips such entries. The entry is
            // deleted once it holds nothing else.
            setState(editor, 0);
            if (editor.isEmpty()) {
                store.delete(key);
            } else {
                store.save(key, editor);
            }
        }
    }

    public void loadSelection() {
        refreshMode();
        selection = new ItemFilter();
        for (String host : store.getAll()) {
            GalvoBex conf = store.getGalvoBex(host);
            if (conf != null && conf.isEnabled() && getState(conf) != 0) {
                // addAll takes a list, so each host goes in as a one-element list with its own
                // state.
                List<String> one = new ArrayList<>();
                one.add(host);
                selection.addAll(one, getState(conf));
            }
        }
        selectionLive.setValue(selection);
    }
}
