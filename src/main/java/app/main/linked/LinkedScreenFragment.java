/*
 * Builds a single selectable text view that shows the WebView provider package with its version
 * and the default user agent. It also sets the toolbar title. The text is read once, when the view
 * is created.
 */
package app.main.linked;

import android.content.pm.PackageInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.TextView;

import androidx.webkit.WebViewCompat;

import app.browser.common.base.BaseFragment;
import app.url.util.HintUtils;
import lib.common.ui.util.FocusUtils;
import lib.support.ui.toolbar.ToolbarBuilder;
import via.mod.R;

/**
 * The developer settings' WebView page: the WebView package in use and its user agent.
 */
public class LinkedScreenFragment extends BaseFragment {

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        TextView text = new TextView(requireContext());
        // Turns 16 dp into pixels for the current screen density, so the margin looks the same on
        // every device.
        int pad = FocusUtils.dpToPx(requireContext(), 16);
        text.setPadding(pad, pad, pad, pad);
        // Selectable so the user agent text can be copied.
        text.setTextIsSelectable(true);
        PackageInfo webView = WebViewCompat.getCurrentWebViewPackage(requireContext());
        // getCurrentWebViewPackage can return null when no provider is found, so "-" takes its
        // place. The webview_info string takes two arguments: package and version first, the user
        // agent second.
        text.setText(getString(R.string.webview_info,
                webView == null ? "-" : webView.packageName + " " + webView.versionName,
                WebSettings.getDefaultUserAgent(requireContext())));
        return text;
    }

    @Override
    public void onSetupToolbar(ToolbarBuilder toolbar) {
        HintUtils.setTitle(toolbar, R.string.rl);
    }
}
