/*
 * Shows a web page in a dialog-sized window: a full-size WebView with a bold confirm button pinned
 * to the bottom. The URL comes from the arguments built by newInstance and is loaded with
 * JavaScript on. Navigation stays in the WebView only for URLs that UrlUtils accepts as
 * http-scheme or file URLs; other schemes are blocked. Back steps through the page history first
 * and dismisses once none is left, and lifecycle callbacks pause, resume and destroy the WebView
 * along with the fragment.
 */
package app.settings;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.webutil.UrlUtils;
import app.webutil.WebViewUtils;

import lib.common.ui.util.FocusUtils;
import lib.common.ui.util.ResUtils;
import lib.common.ui.builder.ViewBuilder;

import app.browser.common.base.BaseFragment;
import app.browser.common.style.AnimationUtils;
import app.url.util.ScrollUtils;

import via.mod.R;

public class WebPageFragment extends BaseFragment {
    /**
     * Null after onDestroyView, which the back callback checks for.
     */
    public WebView webView;

    public final OnBackPressedCallback backCallback = new OnBackPressedCallback(true /* enabled */) {
        @Override
        public void handleOnBackPressed() {
            // canGoBack is true when the history has an earlier entry, so back walks the page
            // history before closing.
            if ((webView != null) && webView.canGoBack()) {
                webView.goBack();
                return;
            }

            // Disabling the callback before dismissing keeps later back presses from reaching it.
            setEnabled(false);
            dismiss();
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        webView = new ViewBuilder<>(new WebView(requireContext()), new FrameLayout.LayoutParams(-1, -1))
            .margins(1, 0, 14, 0, 48)
            .build();

        // The button is 48 dp tall with bottom gravity, so it overlays the bottom of the WebView's
        // frame.
        TextView closeButton = (new ViewBuilder<>(new TextView(requireContext()), new FrameLayout.LayoutParams(-1, FocusUtils.dpToPx(requireContext(), 48f), Gravity.BOTTOM))
            .background(ResUtils.getDrawable(requireContext(), R.drawable.p))
            .apply(this::styleCloseButton)
            .build());

        FrameLayout result = (new ViewBuilder<>(new FrameLayout(requireContext()), new FrameLayout.LayoutParams(-1, -1))
            .build());

        result.addView(webView);
        result.addView(closeButton);
        return result;
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            // Destroying the WebView releases its resources with the view, and nulling the field
            // lets the back callback's null check skip it.
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        WebViewUtils.resumeWebView(webView);
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        // Taps outside the window do not close it, but the system back action still can.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);

        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        // The width is 95% of the screen, capped at 400 dp. On a 1080-px screen where 400 dp is
        // 1200 px, min(1026, 1200) gives 1026 px; on a wide tablet the 400-dp cap wins.
        layoutParams.width = Math.min((int)(0.95d * FocusUtils.getScreenWidth(requireContext())), FocusUtils.dpToPx(requireContext(), 400f));
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
    }

    @Override
    public void onPause() {
        WebViewUtils.pauseWebView(webView);
        super.onPause();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A missing or empty url removes this fragment and returns before the back callback is
        // added or anything loads.
        String url = (getArguments() == null) ? null : getArguments().getString("url");
        if ((url == null) || url.isEmpty()) {
            getParentFragmentManager().popBackStack();
            return;
        }

        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), backCallback);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = null;
                if (((Build.VERSION.SDK_INT < 21)) && (request == null) || (request.getUrl() == null)) {
                    url = null;
                } else {
                    url = request.getUrl().toString();
                }
                // Returning true cancels the navigation, so a link with any other scheme does
                // nothing inside the page; a null url falls through to the default handling.
                if ((url != null) && (!UrlUtils.hasHttpScheme(url)) && (!UrlUtils.isFileUrl(url))) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (UrlUtils.hasHttpScheme(url) || UrlUtils.isFileUrl(url)) {
                    return super.shouldOverrideUrlLoading(view, url);
                }
                return true;
            }
        });

        WebViewUtils.configureWebSettings(webView);
        WebSettings settings = webView.getSettings();
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setLoadWithOverviewMode(false);
        // JavaScript is on, but pages may not open windows on their own.
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        ScrollUtils.applyScrollBar(webView);
        webView.setHorizontalScrollBarEnabled(false);
        webView.loadUrl(url);
    }

    private void styleCloseButton(TextView closeButton) {
        closeButton.setText(android.R.string.ok);
        closeButton.setTextColor(AnimationUtils.getAccentColor(requireContext()));
        closeButton.setGravity(Gravity.CENTER);
        closeButton.setTypeface(Typeface.DEFAULT_BOLD);
        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, AnimationUtils.getTextSize(requireContext()));
        closeButton.setOnClickListener(this::onCloseClick);
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    /**
     * Builds the fragment with url and title in its arguments; it is then shown through a fragment
     * manager, as AgreementFragment does.
     */
    public static WebPageFragment newInstance(String url, String title) {
        Bundle args = createArguments(url, title);
        WebPageFragment fragment = new WebPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The "url" key here must match the key read in onViewCreated.
     */
    public static Bundle createArguments(String url, String title) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("url", url);
        return args;
    }
}
