/*
 * Builds a two-field form in code for a user search engine. On save it checks the input, inserts
 * or updates the engine through the engine DAO, returns the id to the caller through the parent
 * fragment manager's result API and then pops itself. The engine id arrives in the arguments made
 * by createArguments, and an id of 0 or less means a new engine, in which case no fields are
 * prefilled.
 */
package app.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.browser.common.base.BaseFragment;
import app.core.SettingsProvider;
import app.core.data.db.EventBus;
import app.data.search.model.EngineInfo;
import app.url.util.HintUtils;
import lib.common.ui.util.FocusUtils;
import lib.kit.ui.util.UiUtils;
import lib.support.ui.toolbar.ToolbarBuilder;
import via.mod.R;

/**
 * Adds (id 0) or edits a user search engine: a name and a URL template with %s where the search
 * words go. Saving answers the caller with the engine's id under "engine_result".
 */
public class EngineEditFragment extends BaseFragment {
    private static final String KEY_ID = "id";
    public EditText nameEdit;
    public EditText urlEdit;
    private int engineId;

    public static Bundle createArguments(int id) {
        Bundle args = new Bundle();
        args.putInt(KEY_ID, id);
        return args;
    }

    @Override
    public void A1(Bundle savedInstanceState) {
        // Missing arguments and a missing key both give 0, the new-engine case.
        engineId = getArguments() == null ? 0 : getArguments().getInt(KEY_ID, 0);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = FocusUtils.dpToPx(requireContext(), 12);
        root.setPadding(pad, pad, pad, pad);
        nameEdit = new EditText(requireContext());
        nameEdit.setSingleLine(true);
        nameEdit.setHint(R.string.j6);
        urlEdit = new EditText(requireContext());
        urlEdit.setHint(R.string.engine_url_hint);
        root.addView(nameEdit);
        root.addView(urlEdit);
        // An id that finds no engine leaves both fields empty.
        EngineInfo engine = engineId > 0 ? engines().find(engineId) : null;
        if (engine != null) {
            nameEdit.setText(engine.getName());
            urlEdit.setText(engine.getUrl());
        }
        return root;
    }

    @Override
    public void onSetupToolbar(ToolbarBuilder toolbar) {
        HintUtils.setTitleRes(toolbar, engineId > 0 ? R.string.x : R.string.a7);
        toolbar.addAction(new ToolbarBuilder.Action(1, 1, null, getString(R.string.ai)), v -> save());
    }

    private static EventBus.EngineDao engines() {
        return SettingsProvider.getEngineManager().getEngineDao();
    }

    /** A template is an http(s) URL with %s where the search words go. */
    public static boolean isValidTemplate(String url) {
        return (url.startsWith("http://") || url.startsWith("https://")) && url.contains("%s");
    }

    public final void save() {
        String name = nameEdit.getText().toString().trim();
        String url = urlEdit.getText().toString().trim();
        // The checks run in order and stop at the first failure with a single toast; nothing is
        // stored until both pass.
        if (name.isEmpty()) {
            UiUtils.showToast(requireContext(), R.string.vb);
            return;
        }
        if (!isValidTemplate(url)) {
            UiUtils.showToast(requireContext(), R.string.engine_url_invalid);
            return;
        }
        int id = engineId;
        if (id > 0) {
            engines().update(id, name, url);
        } else {
            // insert returns the new id, which replaces the 0, so the caller gets a real id.
            id = engines().insert(name, url);
        }
        Bundle result = new Bundle();
        result.putInt("engine_result", id);
        // The request key and the bundle key are the same string, so the caller's listener has to
        // be registered under that key.
        getParentFragmentManager().setFragmentResult("engine_result", result);
        getParentFragmentManager().popBackStack();
    }
}
