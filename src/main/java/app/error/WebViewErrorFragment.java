/*
 * Shows a WebView error screen chosen by an int code passed in the fragment arguments. createArgs
 * builds that bundle. onViewCreated looks up the title and two buttons, then setupButtons picks
 * texts and actions from the code.
 */
package app.error;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.browser.common.base.BaseFragment;
import app.url.util.KeyboardUtils;

/**
 * Error screen for WebView problems. Offers the WebView store page (code 1) or the settings,
 * and a button that quits the app.
 */
public class WebViewErrorFragment extends BaseFragment {

    public TextView titleView;

    public TextView primaryButton;

    public TextView closeButton;

    private void openWebViewStore(View view) {
        KeyboardUtils.openAppInStore(requireActivity(), "com" +
                ".google" +
                ".android" +
                ".webview");
    }

    private void openSettings(View view) {
        KeyboardUtils.openSettings(requireContext());
    }

    private void onCloseClicked(View view) {
        exitApp();
    }

    public final void exitApp() {
        requireActivity().finish();
        // finish closes the activity, then System.exit ends the whole process so nothing of the
        // app keeps running.
        System.exit(0);
    }

    public static Bundle createArgs(int errorCode) {
        Bundle bundle = new Bundle();
        bundle.putInt("code", errorCode);
        return bundle;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(via.mod.R.layout.o, viewGroup, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        titleView = view.findViewById(via.mod.R.id.ez);
        primaryButton = view.findViewById(via.mod.R.id.ej);
        closeButton = view.findViewById(via.mod.R.id.eh);
        // Missing arguments are treated as code 0, which takes the settings branch.
        setupButtons(getArguments() == null ? 0 : getArguments().getInt("code"));
    }


    public final void setupButtons(int errorCode) {

        // Only code 1 replaces the layout's title and primary label; every other code keeps the
        // layout's own texts and opens settings instead.
        if (errorCode == 1) {
            titleView.setText(via.mod.R.string.m8);
            primaryButton.setText(via.mod.R.string.k8);
            primaryButton.setOnClickListener(view -> this.openWebViewStore(view));
        } else {
            primaryButton.setOnClickListener(view -> this.openSettings(view));
        }
        // The close button quits the app whatever the code.
        closeButton.setOnClickListener(view -> this.onCloseClicked(view));
    }
}
