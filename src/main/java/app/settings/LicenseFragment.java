/*
 * Builds the licence screen in code: a scroll view holds one padded text view showing the licence
 * string resource. The toolbar title is set when the base fragment asks for it.
 */
package app.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import app.browser.common.base.BaseFragment;
import app.url.util.HintUtils;
import lib.common.ui.util.FocusUtils;
import lib.support.ui.toolbar.ToolbarBuilder;
import via.mod.R;

/**
 * The open-source licences of the libraries the browser is built with.
 */
public class LicenseFragment extends BaseFragment {

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        ScrollView scroll = new ScrollView(requireContext());
        TextView text = new TextView(requireContext());
        // 16 dp converted to pixels for this screen's density, used as the padding on all four
        // sides.
        int pad = FocusUtils.dpToPx(requireContext(), 16);
        text.setPadding(pad, pad, pad, pad);
        text.setText(R.string.licenses);
        scroll.addView(text);
        return scroll;
    }

    @Override
    public void onSetupToolbar(ToolbarBuilder toolbar) {
        HintUtils.setTitle(toolbar, R.string.nc);
    }
}
