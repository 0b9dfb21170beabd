/*
 * Edits the bookmark currently selected in an EntryViewModel shared at activity scope: the form
 * follows the view model's selectedEntry and shows title, url and the cached icon, which the user
 * can replace or clear. Submit checks the fields, writes them onto the held entry and saves it
 * through BookmarkStore on the io scheduler together with any pending icon change, then hands the
 * same entry back to the view model. Cancel clears the selection by setting it to null. Image
 * decoding and copying also run on the io scheduler and deliver on the main thread.
 */
package app.ui.entry;

import android.content.ActivityNotFoundException;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import app.browser.common.sheet.BaseEditFragment;
import app.ui.common.lifecycle.LifecycleBinder;
import app.browser.common.util.FileUtils;
import app.url.util.IconUtils;
import app.core.SettingsProvider;
import app.ui.data.model.Bookmark;
import app.browser.data.prefs.AppStateManager;
import app.ui.data.store.BookmarkStore;
import app.ui.settings.style.BookmarkStyle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.util.Pair;
import androidx.lifecycle.ViewModelProvider;

import io.reactivex.rxjava3.core.Single;

import app.webutil.UrlUtils;
import lib.kit.ui.common.SafeClickListener;
import lib.common.ui.contract.PickImageContract;
import lib.base.view.result.Result;
import lib.common.ui.util.FocusUtils;
import lib.kit.ui.util.UiUtils;

import java.io.File;

import via.mod.R;

public class EntryEditFragment extends BaseEditFragment {
    public BookmarkStore dataStore;
    /**
     * Obtained from the activity's ViewModelProvider in onCreate, so every fragment of the same
     * activity shares this instance and its selection.
     */
    public EntryViewModel viewModel;
    public Bookmark entry;
    public BookmarkStyle settings;
    public EditText titleInput;
    public EditText urlInput;
    public ImageView imageView;
    public ImageView removeImageButton;
    public String cacheDir;
    public long lastClickTime;
    /**
     * null means the icon is unchanged, an empty string means it was cleared, any other value is
     * the path of a picked image copied into the cache; showEntry resets it when a different entry
     * arrives.
     */
    public String pendingImagePath = null;
    public final ActivityResultLauncher<Void> pickImageLauncher = registerForActivityResult(new PickImageContract(), (uri) -> handlePickedUri(uri));

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.dataStore = SettingsProvider.getDataStore();
        this.settings = SettingsProvider.getSettings().getBookmarkStyle();
        this.cacheDir = IconUtils.getCacheDir(requireContext());
        if (getActivity() != null) {
            this.viewModel = new ViewModelProvider(getActivity()).get(EntryViewModel.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.r, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // SafeClickListener forwards to submit through triggerSubmit, and submit keeps its own 300
        // ms check as well.
        view.findViewById(R.id.ep).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                EntryEditFragment.triggerSubmit(EntryEditFragment.this);
            }
        });
        view.findViewById(R.id.bx).setOnClickListener(v -> onCancelClick(v));
        this.removeImageButton = (ImageView) view.findViewById(R.id.c0);
        this.removeImageButton.setOnClickListener(v -> onRemoveClick(v));
        this.titleInput = (EditText) view.findViewById(R.id.aw);
        this.urlInput = (EditText) view.findViewById(R.id.ax);
        this.imageView = (ImageView) view.findViewById(R.id.c4);
        this.imageView.setOnLongClickListener(it -> onImageLongClick(it));
        this.imageView.setOnClickListener(it -> onImageClick(it));
        if (this.settings.isNoImage()) {
            this.imageView.setVisibility(View.GONE);
            this.removeImageButton.setVisibility(View.GONE);
        }
        // Observed with the view lifecycle owner, so LiveData delivers the current selection when
        // the view starts and stops delivering once the view is destroyed.
        this.viewModel.selectedEntry.observe(getViewLifecycleOwner(), item -> showEntry(item));
    }

    public final void loadFileImage(String cachePath) {
        if (this.settings.isNoImage()) {
            return;
        }
        Single.fromCallable(() -> decodeFile(cachePath))
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(LifecycleBinder.bind(getViewLifecycleOwner()))
                .subscribe(result -> showFileImage(result), timber.log.Timber::e);
    }

    public final void loadUrlImage(String url) {
        if (this.settings.isNoImage()) {
            return;
        }
        Single.just(url)
                .map(u -> loadCachedImage(u))
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(LifecycleBinder.bind(getViewLifecycleOwner()))
                .subscribe(result -> showRemoteImage(result), timber.log.Timber::e);
    }

    public final void launchImagePicker() {
        // entry becomes null after resetSelection, and the picker is not launched then.
        if (this.entry == null) {
            return;
        }
        try {
            this.pickImageLauncher.launch(null);
        } catch (ActivityNotFoundException ex) {
            timber.log.Timber.e(ex);
        }
    }

    public final void submit() {
        // ignore repeated taps within 300 ms
        if (SystemClock.elapsedRealtime() - this.lastClickTime < 300) {
            return;
        }
        // Stamped before validation, so a tap rejected for an empty field still blocks taps for
        // 300 ms.
        this.lastClickTime = SystemClock.elapsedRealtime();
        String title = this.titleInput.getText().toString();
        if (TextUtils.isEmpty(title)) {
            FocusUtils.requestFocusView(this.titleInput);
            UiUtils.showKeyboard(this.titleInput);
            return;
        }
        String url = this.urlInput.getText().toString().trim();
        if (TextUtils.isEmpty(url)) {
            FocusUtils.requestFocusView(this.urlInput);
            UiUtils.showKeyboard(this.urlInput);
            return;
        }
        String fixedUrl = UrlUtils.fixUrlOrDefault(url, SettingsProvider.getSettings().getDefaultUrl());
        // This changes the same Bookmark object that came from selectedEntry, so anything else
        // holding it sees the new title and url even if the save fails.
        this.entry.setTitle(title);
        this.entry.setUrl(fixedUrl);
        Single.just(this.entry)
                .map(editEntry -> persistEntry(editEntry))
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(LifecycleBinder.bind(getViewLifecycleOwner()))
                .subscribe(id -> onSaveResult(id), timber.log.Timber::e);
    }

    /**
     * Static entry point used by the anonymous click listener; it only calls submit.
     */
    public static void triggerSubmit(EntryEditFragment fragment) {
        fragment.submit();
    }

    public final void showEntry(Bookmark item) {
        // Objects are compared by identity: a pending icon is dropped only when a different
        // Bookmark object arrives, so receiving the same object again keeps it.
        if (item != this.entry) {
            this.pendingImagePath = null;
        }
        this.entry = item;
        // A null selection only clears entry; the fields keep whatever text they held.
        if (item == null) {
            return;
        }
        this.urlInput.setText(item.getUrl());
        this.titleInput.setText(item.getTitle());
        if (!this.settings.isNoImage()) {
            loadUrlImage(item.getUrl());
        }
    }

    private Pair loadCachedImage(String url) {
        int imageSize = FocusUtils.dpToPx(requireContext(), 42.0f);
        // At density 2.0 the 42 dp icon is 84 px, and 50 percent gives (0.5 * 84) / 2 = 21 px.
        int corner = (int) (((this.settings.getCornerPercent() / 100.0f) * imageSize) / 2.0f);
        boolean missing = true;
        Drawable drawable = IconUtils.loadCachedImage(this.cacheDir, url, imageSize, imageSize, corner);
        if (drawable == null) {
            drawable = IconUtils.createDefaultPlaceholder(requireContext(), corner * 2);
        } else {
            missing = false;
        }
        // Boolean.valueOf returns the shared Boolean.FALSE, which the identity test in
        // showRemoteImage depends on.
        return new Pair<>(Boolean.valueOf(missing), drawable);
    }

    private void showRemoteImage(Pair result) {
        this.removeImageButton.setVisibility(result.first == Boolean.FALSE ? View.VISIBLE : View.GONE);
        this.imageView.setImageDrawable((Drawable) result.second);
    }

    private void handlePickedUri(Uri uri) {
        if (uri == null) {
            return;
        }
        Single.just(uri)
                .map(u -> copyUriToCache(u))
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(LifecycleBinder.bind(getViewLifecycleOwner()))
                .subscribe(result -> onImageCopied(result), timber.log.Timber::e);
    }

    private Result copyUriToCache(Uri uri) {
        // All picks share one cache.png in the cache directory, so each copy replaces the previous
        // one.
        return Result.of(FileUtils.copyUriToFile(requireContext(), uri, new File(this.cacheDir, "cache.png")));
    }

    private void onImageCopied(Result result) {
        // A failed copy is ignored, leaving the earlier preview and pending path in place.
        if (result.isSuccess()) {
            this.pendingImagePath = (String) result.getValue();
            String value = (String) result.getValue();
            loadFileImage(value);
        }
    }

    public final void clearImage() {
        // The empty path yields the placeholder and hides the remove button; the empty pending
        // path asks persistEntry to delete the cached icon.
        loadFileImage("");
        this.pendingImagePath = "";
    }

    public final void resetSelection() {
        // Setting null makes showEntry clear the entry and any pending icon.
        this.viewModel.setSelectedEntry(null);
    }

    private Pair decodeFile(String cachePath) {
        File file;
        int imageSize = FocusUtils.dpToPx(requireContext(), 42.0f);
        int corner = (int) (((this.settings.getCornerPercent() / 100.0f) * imageSize) / 2.0f);
        boolean missing = true;
        Drawable drawable = null;
        // The file is built only for a non-empty path, and decoding happens only when it is a
        // regular file; otherwise the placeholder is used.
        if (cachePath != null && !cachePath.isEmpty() && (file = new File(cachePath)).isFile()) {
            drawable = IconUtils.loadFileImage(file.getParent(), file.getName(), imageSize, imageSize, corner);
        }
        if (drawable == null) {
            drawable = IconUtils.createDefaultPlaceholder(requireContext(), corner * 2);
        } else {
            missing = false;
        }
        return new Pair<>(Boolean.valueOf(missing), drawable);
    }

    private void showFileImage(Pair imageData) {
        this.removeImageButton.setVisibility(imageData.first == Boolean.FALSE ? View.VISIBLE : View.GONE);
        this.imageView.setImageDrawable((Drawable) imageData.second);
    }

    private void onCancelClick(View v) {
        resetSelection();
    }

    private void onRemoveClick(View v) {
        clearImage();
    }

    private boolean onImageLongClick(View it) {
        clearImage();
        return true;
    }

    private void onImageClick(View it) {
        // 8 equals View.GONE, so a tap opens the picker only while no real icon is shown.
        if (this.removeImageButton.getVisibility() == 8) {
            launchImagePicker();
        }
    }

    private Integer persistEntry(Bookmark editEntry) {
        int result = this.dataStore.save(editEntry);
        // an empty pending path means the image was cleared
        if (result > 0 && this.pendingImagePath != null) {
            if (this.pendingImagePath.isEmpty()) {
                IconUtils.deleteCachedImage(this.cacheDir, editEntry.getUrl());
            } else {
                IconUtils.saveCachedImage(this.cacheDir, this.pendingImagePath, editEntry.getUrl());
            }
            // Reset so a later save does not repeat the icon change.
            this.pendingImagePath = null;
        }
        return Integer.valueOf(result);
    }

    private void onSaveResult(Integer id) {
        if (id.intValue() >= 0) {
            AppStateManager.getInstance().setDataChanged(true);
            // The saved entry goes back to the view model as the selection; since it is the same
            // object, showEntry keeps any pending path when it is redelivered.
            this.viewModel.setSelectedEntry(this.entry);
            return;
        }
        // A negative save result keeps the form and shows a toast.
        UiUtils.showToast(requireContext(), R.string.wc);
    }
}
