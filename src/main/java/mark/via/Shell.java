package mark.via;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.error.WebViewErrorFragment;
import app.url.util.SearchEngines;
import app.web.WebPageView;
import app.webutil.UrlUtils;
import via.mod.R;

/**
 * The browser's main screen: the page view with its WebView and the address input.
 */
public class Shell extends FragmentActivity {
    public static final String ACTION_SEARCH = "mark.via.SEARCH";

    public WebPageView pageView;
    public WebView webView;
    public EditText addressInput;
    /** Screens open here, above the page, with a back stack. */
    public FrameLayout screenContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            webView = new WebView(this);
        } catch (Throwable e) {
            showWebViewError();
            return;
        }
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        pageView = new WebPageView(this);
        pageView.container.addView(webView, new ViewGroup.LayoutParams(-1, -1));
        addressInput = new EditText(this);
        addressInput.setSingleLine(true);
        addressInput.setHint(R.string.address_hint);
        addressInput.setImeOptions(EditorInfo.IME_ACTION_GO);
        addressInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_GO || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                submitInput(v.getText().toString());
                return true;
            }
            return false;
        });
        pageView.topBar.addView(addressInput, new LinearLayout.LayoutParams(-1, -2));
        screenContainer = new FrameLayout(this);
        screenContainer.setId(R.id.screen_container);
        pageView.addView(screenContainer, new FrameLayout.LayoutParams(-1, -1));
        setContentView(pageView);
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                goBack();
            }
        });
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    private void showWebViewError() {
        WebViewErrorFragment fragment = new WebViewErrorFragment();
        fragment.setArguments(WebViewErrorFragment.createArgs(1));
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
    }

    private void handleIntent(Intent intent) {
        if (intent == null || webView == null) {
            return;
        }
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getDataString() != null) {
            loadUrl(intent.getDataString());
        } else if (ACTION_SEARCH.equals(intent.getAction())) {
            showAddressInput();
        }
    }

    public void showAddressInput() {
        addressInput.setVisibility(View.VISIBLE);
        addressInput.requestFocus();
        addressInput.selectAll();
    }

    /** A typed URL is fixed up; anything else goes to the default engine. Empty input loads nothing. */
    public void submitInput(String text) {
        if (text == null || text.trim().isEmpty()) {
            return;
        }
        String searchUrl = SearchEngines.createEngine(SearchEngines.getDefaultEngineId(), null).getMobileUrl();
        loadUrl(UrlUtils.fixUrlOrDefault(text, searchUrl));
    }

    /** Opens a screen above the page; Back closes it. */
    public void openScreen(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.screen_container, fragment)
                .addToBackStack(null)
                .commit();
        getSupportFragmentManager().executePendingTransactions();
    }

    /** Back closes the top screen, then goes back in the page, then leaves. */
    public void goBack() {
        FragmentManager manager = getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStackImmediate();
        } else if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    public void loadUrl(String url) {
        if (app.browser.main.LibraryFragment.openUrl(this, url)) return;
        addressInput.setText(url);
        webView.loadUrl(url);
    }
}
