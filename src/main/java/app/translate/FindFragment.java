/*
 * Find-in-page bar shown as a GravityFragment whose content is a FindBarView. After the view is
 * created, it looks up the bar's children by id and forwards every text edit, previous or next
 * tap, and close tap to a single FindListener. It also fills the input from the arguments or from
 * a short-lived cache. Whoever runs the search reports progress back through updateCount. When H1
 * runs, the text is cached and the listener is notified and dropped, so a later instance can
 * restore the last query.
 */
package app.translate;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import lib.kit.ui.cache.BundleCache;
import lib.common.ui.util.ResUtils;

import java.util.Locale;

import via.mod.R;

/**
 * 查找对话框
 */
public class FindFragment extends GravityFragment {
    public static final String TAG = FindFragment.class.getSimpleName();
    public TextView countView;
    public EditText searchInput;
    /**
     * The only receiver of bar events. It may be null, so every call site checks it first.
     */
    public FindListener listener;

    /**
     * onCloseChange receives true from the close button and false when H1 runs. onNavigate
     * receives true for next and false for previous.
     */
    public interface FindListener {
        void onCloseChange(boolean next);
        void onTextChange(final String text);
        void onNavigate(boolean next);
    }

    /**
     * Load the current search text.
     */
    public final void restoreSearchText() {
        if (searchInput == null) return;

        // read text from bundle.
        final Bundle args = getArguments();
        // An explicit "TEXT" argument wins over the cached query; only a missing or empty argument
        // falls through to the cache.
        String text = args == null ? null : args.getString("TEXT", null);

        // read the cached search text.
        if (TextUtils.isEmpty(text)) {
            // read text from cache.
            final Bundle cache = BundleCache.getInstance().get("FIND_CACHE");
            if (cache == null) return;

            text = cache.getString("CACHED_TEXT", "");
            // An empty cached string also returns early. Otherwise the setText below fires the
            // TextWatcher added in onViewCreated, so a restored query reaches onTextChange when a
            // listener is set.
            if (text.isEmpty()) return;
        }

        // apply text to search input.
        searchInput.setText(text);
    }

    /**
     * Cache the current search text.
     */
    public final void cacheSearchText() {
        // The text is stored under "FIND_CACHE" with an expiry of 180, the same entry
        // restoreSearchText reads back. H1 calls this before it removes the listener.
        if (searchInput == null) return;

        // cache the text.
        BundleCache.edit().key("FIND_CACHE").expire(180)
                .putString("CACHED_TEXT", searchInput.getText().toString()).commit();
    }

    /**
     * Handle next click events.
     */
    private void onNextClick(View v) {
        if (listener != null)
            listener.onNavigate(true);
    }

    /**
     * Handle close click events.
     */
    private void onCloseClick(View v) {
        if (listener != null)
            listener.onCloseChange(true);
    }

    /**
     * Handle previous click events.
     */
    private void onPrevClick(View v) {
        if (listener != null)
            listener.onNavigate(false);
    }

    @Override
    public void H1() {
        // cache the current search text.
        cacheSearchText();

        // remove listener.
        if (listener != null) {
            // Passing false lets the listener tell this teardown apart from a close-button tap.
            // Clearing the field afterwards stops later text changes and clicks from reaching the
            // old listener.
            listener.onCloseChange(false);
            this.listener = null;
        }

        super.H1();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // lookup references.
        searchInput = view.findViewById(FindBarView.INPUT_ID);
        // The view passed in is the GravityFragment container holding the FindBarView, and the
        // lookup searches its descendants. INPUT_ID resolves to the inner EditText.
        countView = view.findViewById(FindBarView.COUNT_ID);
        final ImageView prev = view.findViewById(FindBarView.PREV_ID);
        final ImageView next = view.findViewById(FindBarView.NEXT_ID);
        final ImageView close = view.findViewById(FindBarView.CLOSE_ID);

        // ask for focus.
        searchInput.requestFocus();
        // Only afterTextChanged reports, once per edit, with the full current text.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                // search for text.
                if (listener != null) listener.onTextChange(s.toString());
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });

        // setup actions.
        prev.setOnClickListener(this::onPrevClick);
        next.setOnClickListener(this::onNextClick);
        close.setOnClickListener(this::onCloseClick);


        // Called last, after the watcher is attached, so restored text reaches the listener just
        // like a typed query.
        restoreSearchText();
    }

    @Override
    public View createContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FindBarView findBarView = new FindBarView(requireContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                ResUtils.getDimension(requireContext(), R.dimen.b));
        findBarView.setLayoutParams(lp);
        // Being clickable, the bar consumes taps on its background so they do not reach views
        // beneath it. It is not focusable, so focus goes to its children.
        findBarView.setClickable(true);
        findBarView.setFocusable(false);

        // not important for accessibility.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // NO excludes only the bar itself; the input and buttons keep their own accessibility
            // nodes. The setting needs API 16, hence the guard.
            findBarView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }

        return findBarView;
    }

    /**
     * @return Get the attached fragment listener.
     */
    public static FindListener getListener(FindFragment findFragment) {
        return findFragment.listener;
    }

    /**
     * @param listener The find bar listener.
     */
    public void setListener(FindListener listener) {
        // Immediately pushes the current query, so a listener attached after the view exists
        // starts from the same text. Before onViewCreated, searchInput is null and nothing is
        // sent.
        this.listener = listener;

        // apply existing search on the view.
        if (this.listener != null && searchInput != null) {
            this.listener.onTextChange(searchInput.getText().toString());
        }
    }

    /**
     * Update the find text count info.
     */
    public void updateCount(int index, int matches, boolean done) {
        // Updates are ignored before the view exists and while done is false, so only final
        // results touch the label.
        if (searchInput == null) {
            return;
        }

        if (!done) {
            return;
        }

        // A blank query or index -1 hides the label. Otherwise the zero-based index is shown
        // one-based when there are matches: index 2 of 7 matches shows "3/7", and index 0 with 0
        // matches shows "0/0".
        final boolean empty = searchInput.getText().length() == 0 || index == -1;
        countView.setVisibility(empty ? View.GONE : View.VISIBLE);
        if (empty) return;

        index = matches > 0 ? index + 1 : index;
        countView.setText(String.format(Locale.ROOT, "%1$s/%2$s", index, matches));
    }
}
