/*
 * Shows a file's text in a selectable, padded TextView inside a ScrollView, with the file's name
 * as the title. The path must come in the "path" argument set by createArguments, and the view is
 * built before onViewCreated fills it.
 */
package app.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.browser.common.base.BaseFragment;
import lib.common.ui.util.FocusUtils;
import lib.ui.kit.bar.TitleBar;

/** Shows a text file (a file a user script requires), read-only. */
public class FileViewerFragment extends BaseFragment {
    public TextView textView;

    public static Bundle createArguments(String path) {
        Bundle args = new Bundle();
        args.putString("path", path);
        return args;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        ScrollView scroll = new ScrollView(requireContext());
        textView = new TextView(requireContext());
        textView.setTextIsSelectable(true);
        int pad = FocusUtils.dpToPx(requireContext(), 12);
        textView.setPadding(pad, pad, pad, pad);
        scroll.addView(textView);
        return scroll;
    }

    @Override
    public void onSetupTitleBar(TitleBar titleBar) {
        // Only the last path part is shown; with no path the title is empty.
        titleBar.setTitle(new File(requireArguments().getString("path", "")).getName());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            // The whole file is read at once and decoded as UTF-8; any failure, such as a missing
            // file, shows the exception's message in place of the text.
            textView.setText(new String(Files.readAllBytes(new File(requireArguments().getString("path", "")).toPath()),
                    StandardCharsets.UTF_8));
        } catch (Exception e) {
            textView.setText(e.getMessage());
        }
    }
}
