package app.translate;

import android.view.Gravity;
import android.webkit.WebView;

import mark.via.Shell;

/**
 * Opens the floating panels over Shell's page and joins them to it.
 */
public class Panels {

    /** The find-in-page bar at the bottom: typing finds in the current tab's page. */
    public static FindFragment findInPage(Shell shell) {
        FindFragment fragment = new FindFragment();
        fragment.setArguments(FindBarArgs.create().gravity(Gravity.BOTTOM).width(-1).build());
        shell.openScreen(fragment);
        WebView webView = shell.webView;
        webView.setFindListener(fragment::updateCount);
        fragment.setListener(new FindFragment.FindListener() {
            @Override
            public void onCloseChange(boolean close) {
                webView.clearMatches();
                if (close) {
                    shell.goBack();
                }
            }

            @Override
            public void onTextChange(String text) {
                webView.findAllAsync(text);
            }

            @Override
            public void onNavigate(boolean next) {
                webView.findNext(next);
            }
        });
        return fragment;
    }
}
