package app.main.common.base;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.browser.common.style.AnimationUtils;
import lib.base.ui.toolbar.TitleBar;

/**
 * A screen with a title bar above its content; by default the content is a list, with a
 * line shown instead when the list is empty.
 */
public class BaseFragment extends app.browser.common.base.BaseFragment {
    public RecyclerView recyclerView;
    public TitleBar titleBar;
    public TextView emptyView;

    @Override
    public View E1(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(g0());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(AnimationUtils.getBackgroundColor(g0()));
        root.setClickable(true);
        titleBar = new TitleBar(g0());
        root.addView(titleBar, new LinearLayout.LayoutParams(-1, -2));
        root.addView(createContent(inflater, root), new LinearLayout.LayoutParams(-1, 0, 1));
        setupToolbar(titleBar);
        return root;
    }

    public View createContent(LayoutInflater inflater, ViewGroup container) {
        FrameLayout frame = new FrameLayout(g0());
        recyclerView = new RecyclerView(g0());
        frame.addView(recyclerView, new FrameLayout.LayoutParams(-1, -1));
        emptyView = new TextView(g0());
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setText("\u2014");
        emptyView.setVisibility(View.GONE);
        frame.addView(emptyView, new FrameLayout.LayoutParams(-1, -1));
        return frame;
    }

    public void setupToolbar(TitleBar toolbar) {
    }

    public void setEmpty(boolean empty) {
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }
}
