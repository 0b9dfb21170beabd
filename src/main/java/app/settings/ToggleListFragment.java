/*
 * Lists boolean preferences held in one PrefsEditor taken from AppSettings when the view is
 * created. Each click writes the switch value into that editor, saves the whole editor back and
 * redraws the row. A type 0 row that is not yet permitted asks for fine location permission
 * instead. The permission callback turns that option on only when permission is granted and shows
 * a hint when it is denied. Which rows appear depends on the API level.
 */
package app.settings;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.browser.data.prefs.AppSettings;
import app.browser.data.prefs.AppStateManager;
import app.browser.data.prefs.PrefsEditor;
import app.list.Item;
import app.list.ItemAdapter;
import app.core.SettingsProvider;
import app.browser.common.base.BaseFragment;
import app.url.util.HintUtils;
import app.url.util.KeyboardUtils;
import app.widget.ToolbarView;

import via.mod.R;

import java.util.ArrayList;
import java.util.List;

public class ToggleListFragment extends BaseFragment implements ItemAdapter.OnItemClickListener {

    /**
     * Registered in a field initializer, so the launcher exists before the fragment is created,
     * which the Activity Result API requires.
     */
    public final ActivityResultLauncher<String> permissionRequest = registerForActivityResult(new ActivityResultContracts.RequestPermission(), this::onPermissionResult);
    public final AppSettings settings = SettingsProvider.getInstance();
    public ItemAdapter adapter;
    public PrefsEditor prefs;

    private void onPermissionResult(Boolean granted) {
        if (!granted) {
            KeyboardUtils.showPermissionHint(requireContext());
            return;
        }
        // Finds the row by its type rather than by a saved position; when no item comes back, the
        // method returns without touching prefs.
        final int position = adapter.indexOfType(0);
        final Item item = adapter.getItemAt(position);
        if (item == null) return;
        // The click that asked for permission returned before storing anything, so both the row
        // and the prefs are set to on here.
        item.setChecked(true);
        prefs.setOption0(true);
        settings.savePrefs(prefs);
        adapter.notifyItemChanged(position);
    }

    @Override
    public void setupToolbar(ToolbarView toolbar) {
        HintUtils.setTitle(toolbar, R.string.qx);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All click handlers change this same editor object and then save the whole of it, so it
        // must be loaded before any click.
        this.prefs = settings.getPrefs();
        final List<Item> list = new ArrayList<>();
        list.add(new Item(1, Y0(R.string.ft), prefs.isOption1()));
        // The type 3 row is only added below KitKat (API 19).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            list.add(new Item(3, Y0(R.string.oa), prefs.isOption3()));
        }
        list.add(new Item(6, Y0(R.string.fo), prefs.isOption6()));
        list.add(new Item(4, Y0(R.string.fr), Y0(R.string.fs), prefs.isOption4()));
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(null);
        this.adapter = new ItemAdapter(list);
        this.adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(this.adapter);
    }

    @Override
    public void onItemClick(View view, int position, Item item) {
        switch (item.getType()) {
            case 0:
                if (!item.isPermitted()) {
                    permissionRequest.launch(Manifest.permission.ACCESS_FINE_LOCATION);
                    return;
                }
                prefs.setOption0(item.getValue());
                settings.savePrefs(prefs);
                AppStateManager.getInstance().markChanged(true);
                break;
            case 1:
                prefs.setOption1(item.getValue());
                settings.savePrefs(prefs);
                AppStateManager.getInstance().markChanged(true);
                break;
            case 2:
                // The stored value is the inverse of the switch state
                prefs.setOption2(!item.getValue());
                settings.savePrefs(prefs);
                AppStateManager.getInstance().markChanged(true);
                break;
            case 3:
                prefs.setOption3(item.getValue());
                settings.savePrefs(prefs);
                AppStateManager.getInstance().markChanged(true);
                break;
            case 4:
                prefs.setOption4(item.getValue());
                settings.savePrefs(prefs);
                AppStateManager.getInstance().markChanged(true);
                break;
            case 5:
                prefs.setOption5(item.getValue());
                settings.savePrefs(prefs);
                AppStateManager.getInstance().markChanged(true);
                break;
            // Unlike the other cases, type 6 saves without flagging AppStateManager.
            case 6:
                prefs.setOption6(item.getValue());
                settings.savePrefs(prefs);
                break;
            default:
                break;
        }
        // Runs after every case that did not return, including default, so the row is redrawn even
        // when nothing was stored.
        adapter.notifyItemChanged(position);
    }
}
