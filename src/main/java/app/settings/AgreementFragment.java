/*
 * Shows a sign-in form with username and password fields, an agreement checkbox and a sentence in
 * which two labels are clickable links. The username is prefilled from the app settings, and the
 * keyboard opens on the password field. Tapping a link opens the matching URL from
 * ServiceEndpoints in a WebPageFragment child dialog, and tapping elsewhere on the sentence
 * toggles the checkbox. Confirming checks the box, then the username, then the password; only when
 * all three pass does it hand both strings to the registered ConfirmListener and dismiss.
 */
package app.settings;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.core.view.ViewCompat;

import lib.common.ui.util.FocusUtils;
import lib.kit.ui.util.UiUtils;

import app.core.SettingsProvider;
import app.browser.common.base.BaseFragment;
import app.browser.common.style.AnimationUtils;
import app.main.ui.util.ClickTracker;
import app.browser.core.endpoints.ServiceEndpoints;

import via.mod.R;

public class AgreementFragment extends BaseFragment {
    public EditText usernameField;
    public EditText passwordField;
    public CheckBox agreeCheckBox;
    public TextView agreementText;
    /**
     * Optional callback set through setConfirmListener; when it is null, a valid confirm still
     * dismisses but reports the credentials to no one.
     */
    public ConfirmListener confirmListener;

    @Override
    public int getDialogStyle() {
        return 2;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.k, container, false /* attachToRoot */);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        usernameField = view.findViewById(R.id.ay);
        passwordField = view.findViewById(R.id.ar);
        agreeCheckBox = view.findViewById(R.id.ah);
        agreementText = view.findViewById(R.id.ef);

        usernameField.setText(SettingsProvider.getSettings().getUserName());
        FocusUtils.showKeyboard(passwordField);

        ServiceEndpoints endpoints = SettingsProvider.getSettings().getEndpoints();
        String termsText = getString(R.string.v1);
        String privacyText = getString(R.string.ok);
        // The two labels are formatted into the sentence resource, and the spans below are placed
        // by searching that result for each label, so the sentence must contain both verbatim;
        // only the first occurrence of each is linked.
        String baseText = getString(R.string.ov, termsText, privacyText);
        SpannableString textSpan = new SpannableString(baseText);

        int termsIndex = baseText.indexOf(termsText);
        // The end index is exclusive: if the sentence were "Read Terms and Privacy" and termsText
        // were "Terms", the range would run from 5 to 10.
        int termsEndIndex = termsIndex + termsText.length();
        ClickableSpan termsSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // The endpoints captured when the view was created supply the URL, and the link
                // label is reused as the page title.
                showWebPage(endpoints.getTermsUrl(), getString(R.string.v1));
            }
        };
        textSpan.setSpan(termsSpan, termsIndex, termsEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The accent color and the underline cover the same range as the clickable span, so the
        // link stands out from the rest of the sentence.
        int color = AnimationUtils.getAccentColor(requireContext());
        textSpan.setSpan(new ForegroundColorSpan(color), termsIndex, termsEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textSpan.setSpan(new UnderlineSpan(), termsIndex, termsEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int privacyIndex = baseText.indexOf(privacyText);
        int privacyEndIndex = privacyIndex + privacyText.length();
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                showWebPage(endpoints.getPrivacyUrl(), getString(R.string.ok));
            }
        };
        textSpan.setSpan(privacySpan, privacyIndex, privacyEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textSpan.setSpan(new ForegroundColorSpan(color), privacyIndex, privacyEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textSpan.setSpan(new UnderlineSpan(), privacyIndex, privacyEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        agreementText.setText(textSpan);
        // LinkMovementMethod is what makes ClickableSpan.onClick fire on taps; without it the
        // spans would only be styled text.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        ViewCompat.setAccessibilityDelegate(agreementText, new ClickTracker(agreementText, getContext(), "loginAgree"));
        // A plain click listener on the same view handles taps outside the links.
        agreementText.setOnClickListener(this::onAgreementTextClick);

        view.findViewById(R.id.ek).setOnClickListener(this::onCancelClick);
        view.findViewById(R.id.ep).setOnClickListener(this::onConfirmClick);
    }

    public void setConfirmListener(ConfirmListener listener) {
        confirmListener = listener;
    }

    public final void showWebPage(String url, String title) {
        WebPageFragment.newInstance(url, title)
            .show(getChildFragmentManager(), null);
    }

    /**
     * Lets the whole sentence act as the checkbox label. When there is no selection, both ends are
     * -1, so they are equal and the box flips.
     */
    private void onAgreementTextClick(View view) {
        // Only toggle when the click did not hit a link selection
        if (agreementText.getSelectionStart() == agreementText.getSelectionEnd()) {
            agreeCheckBox.setChecked(!agreeCheckBox.isChecked());
        }
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    /**
     * The checks run in order and stop at the first failure, so each tap flags only one problem.
     * The toast shows the agreement sentence itself as the prompt.
     */
    private void onConfirmClick(View view) {
        if (!agreeCheckBox.isChecked()) {
            FocusUtils.highlight(agreeCheckBox);
            FocusUtils.highlight(agreementText);
            UiUtils.showToast(requireContext(), agreementText.getText().toString());
            return;
        }
        String username = usernameField.getText().toString();
        String password = passwordField.getText().toString();

        if (username.isEmpty()) {
            FocusUtils.highlight(usernameField);
            FocusUtils.showKeyboard(usernameField);
            return;
        }
        if (password.isEmpty()) {
            FocusUtils.highlight(passwordField);
            FocusUtils.showKeyboard(passwordField);
            return;
        }

        // The credentials are passed as entered, without trimming, so a field holding only spaces
        // counts as non-empty.
        if (confirmListener != null) {
            confirmListener.onConfirm(username, password);
        }
        dismiss();
    }

    public static AgreementFragment newInstance() {
        return new AgreementFragment();
    }

    /**
     * Receives the non-empty username and password once the agreement box is checked.
     */
    public interface ConfirmListener {
        void onConfirm(String username, String password);
    }
}
