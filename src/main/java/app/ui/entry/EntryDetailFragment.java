/*
 * Shows one bookmark in a form with title and url fields and an icon, lets the user pick, replace
 * or clear the icon, and saves the result through BookmarkStore. onViewCreated wires the views and
 * starts loadEntry, which fetches the entry by id or by url and fills the fields. Every lookup,
 * decode, copy and save runs on the io scheduler and delivers its result on the main thread, where
 * the views are touched. A picked or cleared icon waits in pendingImagePath until a save succeeds,
 * and only then is it written to or removed from the icon cache. A successful save posts a
 * "fav_result" fragment result carrying the entry id and dismisses the fragment.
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

import app.browser.common.base.BaseFragment;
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

import autodispose2.SingleSubscribeProxy;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Consumer;

import app.webutil.UrlUtils;
import lib.common.ui.contract.PickImageContract;
import lib.base.view.result.Result;
import lib.common.ui.util.FocusUtils;
import lib.kit.ui.util.UiUtils;

import java.io.File;

import via.mod.R;

public class EntryDetailFragment extends BaseFragment {
    public BookmarkStore dataStore;
    public Bookmark entry;
    public BookmarkStyle settings;
    public EditText titleInput;
    public EditText urlInput;
    public ImageView imageView;
    public ImageView removeImageButton;
    public String cacheDir;
    /**
     * Id returned by the last successful save; it is only read when building the result bundle.
     */
    public int savedId;
    /**
     * elapsedRealtime of the last accepted submit tap. It starts at 0, and elapsedRealtime counts
     * from boot, so the first tap always passes the 300 ms check.
     */
    public long lastClickTime;
    /**
     * Three states: null means the icon is unchanged, an empty string means it was cleared, and
     * any other value is the path of a picked image copied into the cache. persistEntry applies it
     * and resets it to null.
     */
    public String pendingImagePath = null;
    /**
     * Registered as a field initializer so the launcher exists before the fragment is created, as
     * the activity result API requires; picked uris go to handlePickedUri.
     */
    public final ActivityResultLauncher<Void> pickImageLauncher = registerForActivityResult(new PickImageContract(), (uri) -> handlePickedUri(uri));

    /**
     * Only the url argument is stored here, so a fragment made by this factory takes the url
     * branch of loadEntry.
     */
    public static EntryDetailFragment newInstance(String url) {
        EntryDetailFragment fragment = new EntryDetailFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style and cache directory are read once; every later image load and the no-image checks
        // reuse them.
        this.settings = SettingsProvider.getSettings().getBookmarkStyle();
        this.cacheDir = IconUtils.getCacheDir(requireContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.h, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.ep).setOnClickListener(v -> onSubmitClick(v));
        view.findViewById(R.id.ek).setOnClickListener(v -> onCloseClick(v));
        this.titleInput = (EditText) view.findViewById(R.id.aw);
        this.urlInput = (EditText) view.findViewById(R.id.ax);
        this.removeImageButton = (ImageView) view.findViewById(R.id.c0);
        this.removeImageButton.setOnClickListener(v -> onRemoveClick(v));
        this.imageView = (ImageView) view.findViewById(R.id.c4);
        this.imageView.setOnLongClickListener(it -> onImageLongClick(it));
        this.imageView.setOnClickListener(v-> onImageClick(v));
        // With images turned off, both views are hidden, and loadFileImage and loadUrlImage return
        // early, so they never show again.
        if (this.settings.isNoImage()) {
            this.removeImageButton.setVisibility(View.GONE);
            this.imageView.setVisibility(View.GONE);
        }
        this.dataStore = SettingsProvider.getDataStore();
        // A blank Bookmark is held before the lookup so submit has an entry to fill even if no row
        // is found.
        this.entry = new Bookmark();
        loadEntry();
    }

    /**
     * The raw SingleSubscribeProxy and Consumer let both branches share the single subscribe call
     * at the end.
     */
    public final void loadEntry() {
        SingleSubscribeProxy request = null;
        Consumer onSuccess = null;
        // an entry is looked up by its id when one is given, otherwise by its url
        int id = getArguments() == null ? -1 : getArguments().getInt("id", -1);
        if (id >= 0) {
            // If findById returns null, RxJava 3's fromCallable signals a NullPointerException, so
            // a missing row only reaches the logging error handler and the blank Bookmark stays in
            // place.
            request = Single.fromCallable(() -> findEntryById(id))
                    .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                    .to(LifecycleBinder.bind(getViewLifecycleOwner()));
            onSuccess = (Consumer<Bookmark>) it -> showIdEntry(it);
        } else {
            String url = getArguments() == null ? null : getArguments().getString("url", null);
            // With neither a non-negative id nor a non-empty url, nothing is loaded and the form
            // stays empty.
            if (url == null || url.isEmpty()) {
                return;
            }
            request = Single.just(url)
                    .map(it-> findEntryByUrl(it))
                    .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                    .to(LifecycleBinder.bind(getViewLifecycleOwner()));
            onSuccess = (Consumer<Bookmark>) it -> showUrlEntry(it);
        }
        request.subscribe(onSuccess, (Consumer<Throwable>) timber.log.Timber::e);
    }

    public final void loadFileImage(String cachePath) {
        if (this.settings.isNoImage()) {
            return;
        }
        Single.fromCallable(() -> decodeFile(cachePath))
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(LifecycleBinder.bind(getViewLifecycleOwner()))
                .subscribe(it -> showFileImage(it), timber.log.Timber::e);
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
                .subscribe(it -> showRemoteImage(it), timber.log.Timber::e);
    }

    /**
     * The picker starts only while an entry is held; an ActivityNotFoundException, thrown when no
     * activity can handle the request, is logged instead of crashing.
     */
    public final void launchImagePicker() {
        if (this.entry == null) {
            return;
        }
        try {
            this.pickImageLauncher.launch(null);
        } catch (ActivityNotFoundException e) {
            timber.log.Timber.e(e);
        }
    }

    public final void submit() {
        // ignore repeated taps within 300 ms
        if (SystemClock.elapsedRealtime() - this.lastClickTime < 300) {
            return;
        }
        // The time is stamped before validation, so a tap rejected for an empty field still blocks
        // further taps for 300 ms.
        this.lastClickTime = SystemClock.elapsedRealtime();
        String title = this.titleInput.getText().toString();
        if (TextUtils.isEmpty(title)) {
            FocusUtils.requestFocusView(this.titleInput);
            UiUtils.showKeyboard(this.titleInput);
            return;
        }
        // Only the url is trimmed; the title is kept exactly as typed.
        String url = this.urlInput.getText().toString().trim();
        if (TextUtils.isEmpty(url)) {
            FocusUtils.requestFocusView(this.urlInput);
            UiUtils.showKeyboard(this.urlInput);
            return;
        }
        String fixed = UrlUtils.fixUrlOrDefault(url, SettingsProvider.getSettings().getDefaultUrl());
        // The held entry is changed before saving, so a failed save still leaves the new title and
        // url on it.
        this.entry.setTitle(title);
        this.entry.setUrl(fixed);
        // persistEntry runs on the io thread and applies any pending icon change together with the
        // row save.
        Single.just(this.entry)
                .map(e -> persistEntry(e))
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(LifecycleBinder.bind(getViewLifecycleOwner()))
                .subscribe(it -> onSaveResult(it), timber.log.Timber::e);
    }

    public final void closeScreen() {
        dismiss();
    }

    /**
     * Replaces the blank entry with the loaded row so the next save updates that row, then fills
     * the fields and loads the icon cached under its url.
     */
    private void showIdEntry(Bookmark row) {
        this.entry = row;
        String url = row.getUrl();
        this.titleInput.setText(row.getTitle());
        this.urlInput.setText(url);
        loadUrlImage(url);
    }

    /**
     * Does the same as showIdEntry for an entry found by url.
     */
    private void showUrlEntry(Bookmark row) {
        this.entry = row;
        String url = row.getUrl();
        this.titleInput.setText(row.getTitle());
        this.urlInput.setText(url);
        loadUrlImage(url);
    }

    private Pair loadCachedImage(String url) {
        // Icon edge is 42 dp in pixels; at density 2.0 that is 84 px.
        int imageSize = FocusUtils.dpToPx(requireContext(), 42.0f);
        // Corner radius is the style's percent of half the edge: 50 percent of an 84 px icon gives
        // 0.5 * 84 / 2 = 21 px.
        int corner = (int) (((this.settings.getCornerPercent() / 100.0f) * imageSize) / 2.0f);
        Drawable drawable = IconUtils.loadCachedImage(this.cacheDir, url, imageSize, imageSize, corner);
        boolean missing = true;
        if (drawable == null) {
            // With no cached icon, a default placeholder is built with twice the corner value
            // (corner << 1), for example 42 for a corner of 21.
            drawable = IconUtils.createDefaultPlaceholder(requireContext(), corner << 1);
        } else {
            missing = false;
        }
        // The missing flag is autoboxed through Boolean.valueOf, which returns the shared
        // Boolean.FALSE instance; the identity test in the show methods depends on that.
        return new Pair<>(missing, drawable);
    }

    private void showRemoteImage(Pair imageData) {
        // The remove button appears only when a real icon is shown; its hidden state is also what
        // lets a tap open the picker.
        this.removeImageButton.setVisibility((imageData.first == Boolean.FALSE) ? View.VISIBLE : View.GONE);
        this.imageView.setImageDrawable((Drawable) imageData.second);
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
                .subscribe(it -> onImageCopied(it), timber.log.Timber::e);
    }

    private Result copyUriToCache(Uri uri) {
        // Every pick is copied to the same cache.png in the cache directory, so a new pick
        // overwrites the previous copy; the outcome is wrapped in a Result.
        return Result.of(FileUtils.copyUriToFile(requireContext(), uri, new File(this.cacheDir, "cache.png")));
    }

    private void onImageClick(View v) {
        // 8 equals View.GONE: a tap opens the picker only while no icon is shown, so an existing
        // icon must be cleared first by long press or the remove button.
        if (this.removeImageButton.getVisibility() == 8) {
            launchImagePicker();
        }
    }

    private boolean onImageLongClick(View v) {
        // Returning true consumes the long press so the ordinary click handler does not also fire.
        clearImage();
        return true;
    }

    private void onRemoveClick(View v) {
        clearImage();
    }

    private void onCloseClick(View v) {
        closeScreen();
    }

    private void onSubmitClick(View v) {
        submit();
    }

    public final void clearImage() {
        // An empty path makes decodeFile return the placeholder and hide the remove button; the
        // empty pending path tells persistEntry to delete the cached icon on save.
        loadFileImage("");
        this.pendingImagePath = "";
    }

    private void onImageCopied(Result result) {
        if (result.isSuccess()) {
            // The data-changed flag is set as soon as the copy succeeds, before any save.
            AppStateManager.getInstance().setDataChanged(true);
            // The Result's value serves as the path both for the pending save and for the preview.
            this.pendingImagePath = (String) result.getValue();
            String value = (String) result.getValue();
            loadFileImage(value);
        }
    }

    private Pair decodeFile(String cachePath) {
        int imageSize = FocusUtils.dpToPx(requireContext(), 42.0f);
        int corner = (int) (((this.settings.getCornerPercent() / 100.0f) * imageSize) / 2.0f);
        Drawable drawable = null;
        // A null or empty path, or one that is not a regular file, skips decoding and falls
        // through to the placeholder.
        if (cachePath != null && !cachePath.isEmpty()) {
            File file = new File(cachePath);
            if (file.isFile()) {
                // The path is split into parent directory and file name, the form
                // IconUtils.loadFileImage takes.
                drawable = IconUtils.loadFileImage(file.getParent(), file.getName(), imageSize, imageSize, corner);
            }
        }
        boolean missing = true;
        if (drawable == null) {
            drawable = IconUtils.createDefaultPlaceholder(requireContext(), corner << 1);
        } else {
            missing = false;
        }
        return new Pair<>(missing, drawable);
    }

    private void showFileImage(Pair imageData) {
        this.removeImageButton.setVisibility((imageData.first == Boolean.FALSE) ? View.VISIBLE : View.GONE);
        this.imageView.setImageDrawable((Drawable) imageData.second);
    }

    private Bookmark findEntryByUrl(String url) {
        return this.dataStore.findByUrl(url);
    }

    private Bookmark findEntryById(int id) {
        return this.dataStore.findById(id);
    }

    /**
     * Runs on the io thread. The icon cache is keyed by the entry's url after saving, so it
     * follows the url just typed: a pending "" deletes the cached icon, a pending path is saved
     * under the url, and null changes nothing.
     */
    private Integer persistEntry(Bookmark entry) {
        int result = this.dataStore.save(entry);
        // an empty pending path means the image was cleared
        if (result >= 0 && this.pendingImagePath != null) {
            if (this.pendingImagePath.isEmpty()) {
                IconUtils.deleteCachedImage(this.cacheDir, entry.getUrl());
            } else {
                IconUtils.saveCachedImage(this.cacheDir, this.pendingImagePath, entry.getUrl());
            }
            // Reset so a later save does not apply the same icon change twice.
            this.pendingImagePath = null;
        }
        return result;
    }

    private void onSaveResult(Integer id) {
        if (id >= 0) {
            AppStateManager.getInstance().setDataChanged(true);
            this.savedId = id;
            Bundle result = new Bundle();
            // A save returning 7 reports 7; one returning 0 falls back to the entry's own id.
            result.putInt("result_id", this.savedId > 0 ? this.savedId : this.entry.getId());
            // Posted on the activity's fragment manager under "fav_result", so a listener
            // registered there receives it before the fragment is dismissed.
            requireActivity().getSupportFragmentManager().setFragmentResult("fav_result", result);
            dismiss();
            return;
        }
        // A negative save result keeps the form open and shows a toast.
        UiUtils.showToast(requireContext(), R.string.wc);
    }
}
