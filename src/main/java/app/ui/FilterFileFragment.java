/*
 * Takes a file path and a title from its arguments. It reads the whole file into a monospaced,
 * selectable text view inside a scroll view and puts the title in the toolbar. Both methods read
 * the arguments with no null check, so createArgs must supply them before the fragment is shown.
 */
package app.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;

import app.browser.common.util.FileUtils;
import app.browser.common.base.BaseFragment;
import lib.ui.kit.bar.TitleBar;

/**
 * Shows a downloaded filter list's text, read-only, under the list's title.
 */
public class FilterFileFragment extends BaseFragment {
    private static final String ARG_PATH = "path";
    private static final String ARG_TITLE = "title";
    public TextView textView;

    public static Bundle createArgs(String path, String title) {
        Bundle args = new Bundle();
        args.putString(ARG_PATH, path);
        args.putString(ARG_TITLE, title);
        return args;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        ScrollView scrollView = new ScrollView(requireContext());
        textView = new TextView(requireContext());
        textView.setTypeface(Typeface.MONOSPACE);
        textView.setTextIsSelectable(true);
        // 12 dp in pixels: density is pixels per dp, so 12 × 2.0 gives 24 px, and the cast drops
        // any fraction.
        int padding = (int) (12 * requireContext().getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        // The file is read on the thread that builds the view, once for each view creation.
        String text = FileUtils.readText(new File(getArguments().getString(ARG_PATH)));
        textView.setText(text);
        scrollView.addView(textView);
        return scrollView;
    }

    @Override
    public void setupToolbar(TitleBar toolbar) {
        toolbar.setTitle(getArguments().getString(ARG_TITLE));
    }
}
