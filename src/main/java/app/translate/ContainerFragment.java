/*
 * Shows a full-size frame whose child fragment slot holds a FileListFragment. createContent builds
 * the frame under the shared id, and onViewCreated then fills that id through the child fragment
 * manager.
 */
package app.translate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import lib.common.ui.util.FocusUtils;
import lib.common.ui.builder.ViewBuilder;

import app.files.browser.FileListFragment;

public class ContainerFragment extends GravityFragment {

    /**
     * The id is generated once for the class and shared by every instance, so the transaction in
     * onViewCreated always targets the frame built in createContent.
     */
    public static final int containerId = FocusUtils.generateViewId();
    public FrameLayout container2;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A clickable frame takes touches itself, so they do not reach views behind it, while it
        // stays out of the focus order.
        this.container2.setClickable(true);
        this.container2.setFocusable(false);
        // Replace only finds the slot because createContent has already run and given the frame
        // containerId.
        getChildFragmentManager().beginTransaction().replace(containerId, FileListFragment.class, FileListFragment.newInstance(false), null).commit();
    }

    @Override
    public View createContent(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        this.container2 = new ViewBuilder<>(new FrameLayout(requireContext()), new FrameLayout.LayoutParams(-1, -1)).id(containerId).build();
        return this.container2;
    }
}
