/*
 * The edit page of the bookmark dialog, with title and URL inputs, a folder label, a checkbox and
 * action buttons. It shares the pager's view model, fills its fields from bookmarkLive and
 * folderLive, and sends each click back to the view model: the folder label opens page 1, cancel
 * closes, delete removes, and save checks the input first. After layout it reports its own height
 * so that the pager can size itself to the page.
 */
package app.bookmark.ui2;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import app.webutil.UrlUtils;
import lib.ui.util.StringUtils;
import lib.kit.ui.util.UiUtils;
import lib.common.ui.util.FocusUtils;

import app.core.SettingsProvider;
import app.browser.common.sheet.BaseEditFragment;
import app.core.data.bookmark.BookmarkFolder;
import app.main.data.bookmark.BookmarkItem;

import via.mod.R;

public class EditBookmarkFragment extends BaseEditFragment {

    public BookmarkViewModel viewModel;

    public EditText titleInput;
    public EditText urlInput;
    public TextView statusView;
    public CheckBox checkBox;

    @Override
    public void A1(Bundle savedInstanceState) {
        super.A1(savedInstanceState);
        // Scoped to getViewModelOwner() rather than this fragment so it gets the same view model instance as the
        // pager and the folder page.
        viewModel = new ViewModelProvider(getViewModelOwner(), SettingsProvider.viewModelFactory())
                .get(BookmarkViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.g, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Posting waits until layout, so that getHeight returns the measured height; a height of 0
        // is ignored by setPagerHeight.
        view.post(() -> applyHeight(view));

        titleInput = view.findViewById(R.id.aw);
        urlInput = view.findViewById(R.id.ax);
        // lift any default length limit on the URL field
        urlInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(Integer.MAX_VALUE)});
        statusView = view.findViewById(R.id.ex);
        checkBox = view.findViewById(R.id.ag);

        statusView.setOnClickListener(this::onFolderLabelClick);
        view.findViewById(R.id.ep).setOnClickListener(this::onSaveClick);
        view.findViewById(R.id.ek).setOnClickListener(this::onCancelClick);
        view.findViewById(R.id.em).setOnClickListener(this::onDeleteClick);

        // LiveData gives the current value right away if saveEditState has already finished, and
        // otherwise once it does.
        viewModel.getBookmarkLive().observe(getViewLifecycleOwner(), this::bindBookmark);
        viewModel.getFolderLive().observe(getViewLifecycleOwner(), this::bindFolder);
    }

    private void applyHeight(View view) {
        viewModel.setHeight(view.getHeight());
    }

    private void onFolderLabelClick(View view) {
        viewModel.setTab(1);
    }

    private void onSaveClick(View view) {
        saveBookmark();
    }

    private void onCancelClick(View view) {
        viewModel.requestClose();
    }

    private void onDeleteClick(View view) {
        viewModel.removeBookmark();
    }

    /**
     * An empty id marks a new bookmark, so the delete button is hidden and the heading uses a
     * different string.
     */
    private void bindBookmark(BookmarkItem bookmark) {
        // getView() may return null here; the title and URL fields are still set from the fields held
        // on this fragment.
        View view = getView();
        if (view != null) {
            boolean empty = StringUtils.isEmpty(bookmark.getId());
            view.findViewById(R.id.em).setVisibility(empty ? View.GONE : View.VISIBLE);
            ((TextView) view.findViewById(R.id.fe)).setText(
                    empty ? R.string.a : R.string.vh);
        }
        titleInput.setText(bookmark.getTitle());
        urlInput.setText(bookmark.getUrl());
    }

    /**
     * A folder with an empty id shows the fixed string R.string.pn instead of its title.
     */
    private void bindFolder(BookmarkFolder folder) {
        statusView.setText(StringUtils.isEmpty(folder.getId())
                ? Y0(R.string.pn) : folder.getTitle());
    }

    /**
     * Both inputs are trimmed, and the title is checked before the URL. For example, a title of "
     * " trims to "", which focuses and marks the title field and returns without checking the URL.
     */
    public final void saveBookmark() {
        String title = titleInput.getText().toString().trim();
        String url = urlInput.getText().toString().trim();
        if (title.isEmpty()) {
            FocusUtils.focus(titleInput);
            UiUtils.markError(titleInput);
            return;
        }
        if (url.isEmpty()) {
            FocusUtils.focus(urlInput);
            UiUtils.markError(urlInput);
            return;
        }
        // Passes the setting's default URL to fixUrlOrDefault before anything is saved.
        url = UrlUtils.fixUrlOrDefault(url, SettingsProvider.settings().getDefaultUrl());
        // When checked, persistBookmark also posts the bookmark on the event bus.
        boolean external = checkBox.isChecked();
        viewModel.saveBookmark(url, title, external);
    }

}
