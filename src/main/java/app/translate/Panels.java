/*
 * Each method builds one bottom-docked panel fragment with the same shared arguments and opens it
 * through Shell. It then wires the panel's callbacks to the current WebView, the tab list or the
 * read-aloud manager. Listeners keep the WebView or manager captured in a local variable when the
 * panel opened and act on that object from then on. A panel is closed with shell.goBack().
 */
package app.translate;

import android.os.Bundle;
import android.view.Gravity;
import android.webkit.WebView;

import app.readaloud.ReadAloudActions;
import app.readaloud.ReadAloudManager;
import app.readaloud.ReadAloudTask;
import app.browser.data.prefs.AppSettings;
import mark.via.Shell;

/**
 * Opens the floating panels over Shell's page and joins them to it.
 */
public class Panels {

    /** The find-in-page bar at the bottom: typing finds in the current tab's page. */
    public static FindFragment findInPage(Shell shell) {
        FindFragment fragment = new FindFragment();
        // Bottom gravity and width -1 (the value of MATCH_PARENT in Android layout params) are the
        // arguments every panel here starts from.
        fragment.setArguments(FindBarArgs.create().gravity(Gravity.BOTTOM).width(-1).build());
        shell.openScreen(fragment);
        WebView webView = shell.webView;
        // The WebView reports match counts asynchronously; each report is passed straight to the
        // bar's updateCount.
        webView.setFindListener(fragment::updateCount);
        fragment.setListener(new FindFragment.FindListener() {
            @Override
            public void onCloseChange(boolean close) {
                // Highlights are cleared on every close change, whether or not the bar goes away;
                // only close == true also leaves the panel.
                webView.clearMatches();
                if (close) {
                    shell.goBack();
                }
            }

            @Override
            public void onTextChange(String text) {
                // findAllAsync starts a fresh search for each new text, and its counts arrive
                // through the find listener set above.
                webView.findAllAsync(text);
            }

            @Override
            public void onNavigate(boolean next) {
                // true moves to the next match, false to the previous one.
                webView.findNext(next);
            }
        });
        return fragment;
    }

    /** The translator at the bottom; a text is translated at once. */
    public static TranslateFragment translate(Shell shell, String text) {
        TranslateFragment fragment = new TranslateFragment();
        Bundle args = FindBarArgs.create().gravity(Gravity.BOTTOM).width(-1).build();
        // The text to translate travels in the arguments under "text", next to the shared panel
        // arguments.
        args.putString("text", text);
        fragment.setArguments(args);
        shell.openScreen(fragment);
        return fragment;
    }

    /** Playback controls of the reading aloud, at the bottom; the fourth button closes them. */
    public static ControlPanelFragment showPlaybackControls(Shell shell) {
        ControlPanelFragment fragment = new ControlPanelFragment();
        fragment.setArguments(FindBarArgs.create().gravity(Gravity.BOTTOM).width(-1).build());
        shell.openScreen(fragment);
        // The title is read once, when the panel opens; with no current task the panel gets a null
        // title.
        ReadAloudManager reading = ReadAloudManager.getInstance(shell);
        ReadAloudTask shown = reading.getCurrentTask();
        fragment.setTitle(shown == null ? null : shown.getTitle());
        fragment.setListener(new ControlPanelFragment.Listener() {
            @Override
            public void onNext() {
                step(1);
            }

            @Override
            public void onPrevious() {
                step(-1);
            }

            @Override
            public void onRepeat() {
                // Only a tap closes: the panel's view going away (a close, or the browser closing) calls this too.
                if (fragment.isResumed()) {
                    shell.goBack();
                }
            }

            @Override
            public void onPlayPause() {
                // The task is looked up again on each tap instead of reusing the one read at
                // opening; with no task the tap does nothing.
                ReadAloudTask task = reading.getCurrentTask();
                if (task != null && task.isPlaying()) {
                    ReadAloudActions.pause(shell, task.getTaskId());
                } else if (task != null) {
                    ReadAloudActions.play(shell, task.getTaskId());
                }
            }

            // Seeks relative to the task's current index, for example index 5 with onPrevious
            // seeks to 4; with no task nothing happens.
            private void step(int by) {
                ReadAloudTask task = reading.getCurrentTask();
                if (task != null) {
                    ReadAloudActions.seekTo(shell, task.getTaskId(), task.getCurrentIndex() + by);
                }
            }
        });
        return fragment;
    }

    /** The tab list at the bottom, the current tab in view. */
    public static ResultListFragment showTabs(Shell shell) {
        ResultListFragment fragment = new ResultListFragment();
        fragment.setArguments(FindBarArgs.create().gravity(Gravity.BOTTOM).width(-1).build());
        // The switcher is built before setItems because its constructor fills switcher.items from
        // the current tabs.
        TabSwitcher switcher = new TabSwitcher(shell, fragment);
        fragment.setItems(switcher.items, shell.tabs.getCurrentIndex());
        shell.openScreen(fragment);
        // The switcher handles the row actions and gets the panel's callback through register.
        fragment.setListener(switcher);
        return fragment;
    }

    /**
     * The current page's menu at the bottom; mode 3 shows the rate and text-size rows first. Its
     * entries: 1 back, 2 open in a new tab, 3 site settings, 4 stop loading, 5 forward.
     */
    public static MenuListFragment showPageMenu(Shell shell, int mode) {
        MenuListFragment fragment = new MenuListFragment();
        Bundle args = FindBarArgs.create().gravity(Gravity.BOTTOM).width(-1).build();
        WebView page = shell.webView;
        // The URL, the title and whether back history exists are read once, at opening; flag is 1
        // when the page can go back, else 0.
        args.putString("url", page.getUrl());
        args.putString("title", page.getTitle());
        args.putInt("flag", page.canGoBack() ? 1 : 0);
        fragment.setArguments(args);
        shell.openScreen(fragment);
        fragment.setMode(mode);
        fragment.setListener(new MenuListFragment.Listener() {
            // Leaves the panel only while it is attached and not already being removed, so several
            // callbacks in a row do not go back more than once.
            private void close() {
                if (fragment.isAdded() && !fragment.isRemoving()) {
                    shell.goBack();
                }
            }

            @Override
            public void onSkipForward() {
                // The panel closes first, then the action runs on the captured page.
                close();
                page.goForward();
            }

            @Override
            public void onSkipBack() {
                close();
                page.goBack();
            }

            @Override
            public void onCancel() {
                close();
                page.stopLoading();
            }

            @Override
            public void onVisibilityChanged(boolean visible) {
                // Any visibility change, to shown or to hidden, closes the panel.
                close();
            }

            @Override
            public void onOpen() {
                close();
                // The URL is read from the page at tap time, not from the one stored in the
                // arguments.
                shell.tabs.openTab(page.getUrl(), true);
            }

            @Override
            public void onSave() {
                close();
            }

            @Override
            public void onClose() {
                close();
            }

            @Override
            public void onDataChanged() {
                // Reapplies the saved text zoom to this page and redraws the rows without closing,
                // so the menu stays open while the size changes.
                page.getSettings().setTextZoom(AppSettings.getInstance().getTextZoom());
                fragment.refreshItems();
            }

            @Override
            public void onRetry() {
                close();
                shell.openSiteSettings();
            }
        });
        return fragment;
    }
}
