/*
 * Builds the sync account form in code: three single-line fields filled from the arguments bundle,
 * then a right-aligned Cancel and OK row. newInstance stores an existing account as arguments and
 * onCreateView reads them back. OK packs the current field texts into a new ServerAccount and
 * posts it to the parent fragment manager before closing.
 */
package app.ui.protection.dialog;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.browser.common.base.BaseFragment;
import app.browser.common.style.AnimationUtils;
import app.ui.protection.config.ServerAccount;
import app.ui.protection.config.ServerAccounts;
import lib.common.ui.util.FocusUtils;
import via.mod.R;

/**
 * Asks for the sync server's address, the user and the password; OK hands them to the parent
 * as the fragment result "syncingDialogResult".
 */
public class SyncingDialog extends BaseFragment {
    /**
     * Set in onCreateView and read by the OK listener, so all three are null until the view
     * exists.
     */
    public EditText serverField;
    public EditText userField;
    public EditText passwordField;

    public static SyncingDialog newInstance(ServerAccount account) {
        SyncingDialog dialog = new SyncingDialog();
        // A null account leaves the fragment without arguments, so every field shows its default.
        if (account != null) {
            dialog.setArguments(ServerAccounts.toBundle(account));
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = FocusUtils.dpToPx(requireContext(), 20);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(AnimationUtils.getBackgroundColor(requireContext()));
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        serverField = field(root, R.string.uq, args.getString("server", "https://"), InputType.TYPE_TEXT_VARIATION_URI);
        userField = field(root, R.string.gs, args.getString("user", ""), InputType.TYPE_CLASS_TEXT);
        passwordField = field(root, R.string.j4, args.getString("password", ""), InputType.TYPE_TEXT_VARIATION_PASSWORD);
        LinearLayout buttons = new LinearLayout(requireContext());
        buttons.setGravity(android.view.Gravity.END);
        button(buttons, android.R.string.cancel, v -> dismiss());
        button(buttons, android.R.string.ok, v -> {
            // Field texts go out as typed, with nothing trimmed or checked, so empty strings reach
            // the listener. The parent must listen for this key on this same fragment manager.
            getParentFragmentManager().setFragmentResult("syncingDialogResult", ServerAccounts.toBundle(new ServerAccount(
                    serverField.getText().toString(), userField.getText().toString(), passwordField.getText().toString())));
            dismiss();
        });
        root.addView(buttons);
        return root;
    }

    private EditText field(LinearLayout root, int hint, String text, int type) {
        EditText field = new EditText(requireContext());
        field.setHint(hint);
        field.setText(text);
        field.setSingleLine(true);
        // TYPE_CLASS_TEXT is ORed in so that the URI and password variations have a class; the
        // user field passes the class itself, which leaves plain text.
        field.setInputType(InputType.TYPE_CLASS_TEXT | type);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        root.addView(field, new LinearLayout.LayoutParams(-1, -2));
        return field;
    }

    private void button(LinearLayout parent, int text, View.OnClickListener listener) {
        // The buttons are plain accent-coloured TextViews; the 12 dp padding enlarges their touch
        // area.
        TextView button = new TextView(requireContext());
        button.setText(text);
        button.setTextColor(AnimationUtils.getAccentColor(requireContext()));
        int pad = FocusUtils.dpToPx(requireContext(), 12);
        button.setPadding(pad, pad, pad, pad);
        button.setOnClickListener(listener);
        parent.addView(button);
    }
}
