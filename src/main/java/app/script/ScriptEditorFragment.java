/*
 * Shows an EditText loaded with the stored script's code, or with a header template when no script
 * has the id. Saving parses the text with ScriptDownload.of and stores it through WebViewSettings.
 * It then sends the resulting id to the parent fragment manager and leaves the screen.
 */
package app.script;

import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import app.core.webview.config.WebViewSettings;
import core.browser.scripts.model.ScriptDownload;
import core.browser.scripts.model.ScriptEntry;
import lib.kit.ui.util.UiUtils;
import lib.ui.kit.bar.TitleBar;
import via.mod.R;

/**
 * The code editor of a user script (id -1: a new one from a template). Save stores it and hands
 * {"id"} back under "script_result_v2".
 */
public class ScriptEditorFragment extends app.browser.common.base.BaseFragment {
    /**
     * The starting text for a script with no stored entry: a header block followed by an empty
     * line.
     */
    private static final String TEMPLATE = "// ==UserScript==\n// @name        New script\n// @namespace   local\n"
            + "// @version     0.1\n// @match       https://*/*\n// @run-at      document-end\n// ==/UserScript==\n\n";
    public EditText editor;

    public static Bundle createArguments(int id) {
        Bundle args = new Bundle();
        args.putInt("id", id);
        return args;
    }

    private int scriptId() {
        // Missing arguments or a missing key both give -1.
        return getArguments() == null ? -1 : getArguments().getInt("id", -1);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        editor = new EditText(requireContext());
        editor.setGravity(Gravity.TOP | Gravity.START);
        // Multi-line text without suggestions, so the keyboard does not autocorrect the code.
        editor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        ScriptEntry entry = WebViewSettings.getInstance().getScript(scriptId());
        editor.setText(entry != null ? entry.getCode() : TEMPLATE);
        return editor;
    }

    @Override
    public void onSetupTitleBar(TitleBar titleBar) {
        titleBar.setTitle(getString(R.string.go));
        titleBar.addAction(TitleBar.Action.create(null, getString(R.string.script_save)), v -> save());
    }

    /** Stores the code; text without a valid header is refused with a toast. */
    public void save() {
        ScriptEntry old = WebViewSettings.getInstance().getScript(scriptId());
        // The old script's URL is carried over into the new download; a new script has none.
        ScriptDownload download = ScriptDownload.of(editor.getText().toString(), old != null ? old.getUrl() : null);
        if (download == null) {
            UiUtils.showToast(requireContext(), R.string.q1);
            return;
        }
        WebViewSettings store = WebViewSettings.getInstance();
        // An existing script keeps its id when checkDependency accepts the new download; otherwise
        // the id comes from resolveDependencyId.
        int id = old != null && store.checkDependency(old.getId(), download) ? old.getId() : store.resolveDependencyId(download);
        Bundle result = new Bundle();
        result.putInt("id", id);
        // The result is set before the back stack is popped, so the listener receives it as this
        // screen leaves.
        getParentFragmentManager().setFragmentResult("script_result_v2", result);
        getParentFragmentManager().popBackStack();
    }
}
