/*
 * Shows the log files written by the app's file-based Timber trees in a scrollable monospace text
 * view, and lets the user delete them or share them as a zip. reloadLogs resets the paging state
 * and calls loadNextChunk. loadNextChunk reads the current file off the main thread in chunks of
 * up to 128 lines and appends each chunk on the main thread. The inner scroll view calls
 * loadNextChunk again each time the user reaches the bottom. Deletion and zipping also run on the
 * io scheduler, bound to the view lifecycle owner. A finished zip is offered to an email app
 * first, with a generic share as the fallback.
 */
package app.settings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.core.base.FileLogTree;
import app.core.ui.base.BaseFragment2;
import app.browser.common.rx.LifecycleTransformer;
import app.browser.common.style.AnimationUtils;
import app.browser.common.style.EditTextUtils;
import app.core.base.util.DeviceInfoUtils;
import app.browser.common.util.FileUtils;
import app.url.util.HintUtils;
import app.url.util.ScrollUtils;
import app.browser.common.util.ZipUtils;
import app.graphics.DrawableUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;

import lib.common.ui.builder.ViewBuilder;
import app.dialog.DialogBuilder;
import lib.common.ui.util.FocusUtils;
import support.ui.kit.view.Toolbar;
import support.ui.widget.scroll.ObservableScrollView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

import via.mod.R;

public class LogViewerFragment extends BaseFragment2 {

    /**
     * Holds the device info header followed by every chunk appended so far; it is created in
     * createContentView and used by all later loads.
     */
    public TextView logView;

    /**
     * Holds only existing, non-empty regular files, in Timber forest order; reloadLogs replaces
     * the list each time.
     */
    public List<File> logFiles;
    /**
     * Index into logFiles of the file being read; readLogChunk moves it past a finished or missing
     * file, and loadNextChunk stops once it reaches logFiles.size().
     */
    public int logIndex = 0;
    /**
     * Set while a read is in flight so a scroll event cannot start a second read; appendLog clears
     * it.
     */
    public boolean loading = false;
    /**
     * Character offset into the current file where the next chunk starts; it is reset to 0
     * whenever logIndex moves on.
     */
    public long filePosition = 0;
    /**
     * Kept so reloadLogs can toggle the first action's visibility after each reload.
     */
    public Toolbar toolbar;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        // Both -2 values are WRAP_CONTENT; fill viewport stretches the text view to at least the
        // visible height, so a short log still fills the screen.
        LogViewerScrollView scrollView = new LogViewerScrollView(requireContext());
        ScrollView scrollContainer = new ViewBuilder<>(scrollView, new FrameLayout
                .LayoutParams(-2, -2))
                .apply(scrollView1 -> {
                    scrollView1.setFillViewport(true);
                    ScrollUtils.applyScrollBarStyle(scrollView1);
                    ScrollUtils.applyEdgeEffectStyle(scrollView1);
                })
                .build();

        // Width -1 is MATCH_PARENT and height -2 is WRAP_CONTENT, so the view's height grows with
        // each appended chunk.
        logView = new ViewBuilder<>(new TextView(requireContext()), new ViewGroup
                .LayoutParams(-1, -2))
                .padding(FocusUtils.dpToPx(requireContext(), 16f))
                .apply(this::styleLogView)
                .build();
        scrollContainer.addView(logView);

        return scrollContainer;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        reloadLogs();
    }

    @Override
    public void setupToolbar(Toolbar toolbar) {
        super.setupToolbar(toolbar);

        this.toolbar = toolbar;
        HintUtils.setTitle(toolbar, R.string.en);
        // The first action asks for confirmation and then deletes every listed log; the second
        // zips the logs and shares them.
        toolbar.addAction(new Toolbar.Action(FocusUtils.generateId(), 0,
				DrawableUtils.createIcon(requireContext(), R.drawable.ba, R.string.t2),
						Y0(R.string.s)),
				this::onDeleteClick);
        toolbar.addAction(new Toolbar.Action(FocusUtils.generateId(), 0,
                        DrawableUtils.createIcon(requireContext(), R.drawable.de, R.string.uv),
						Y0(R.string.am)),
				this::onShareClick);
    }

    private void onShareClick(View view) {
        shareLogs(logFiles);
    }

    private void onDeleteClick(View view) {
        confirmDelete(logFiles);
    }

    private void styleLogView(TextView textView) {
        textView.setTextIsSelectable(true);
        textView.setTypeface(Typeface.MONOSPACE);
        EditTextUtils.applyTextColor(textView, AnimationUtils.getSecondaryTextColor(requireContext()));
        EditTextUtils.applyTextStyle(textView);
        ScrollUtils.applyTouchStyle(textView, false);
    }

    public final void reloadLogs() {
        logFiles = findLogFiles();
        // This runs from onViewCreated, which relies on setupToolbar having already set the toolbar field.
        toolbar.setActionVisible(0, !logFiles.isEmpty());
        // The device info text replaces any earlier content, so a reload after deletion starts
        // again from just the header.
        logView.setText(DeviceInfoUtils.getInfo(requireContext()));
        logView.append("\n\n");
        // All three paging fields are reset before the first load, so a reload starts at the top
        // of the first file even if an earlier read still had loading set.
        logIndex = 0;
        filePosition = 0;
        loading = false;
        loadNextChunk();
    }

    public final void loadNextChunk() {
        if (loading) {
            return;
        }

        // With an empty list, or once every file has been read, nothing is scheduled and loading
        // stays false.
        if (logIndex < 0 || logIndex >= logFiles.size()) {
            return;
        }

        loading = true;
        // The file is read on the io scheduler and the text is appended on the main thread; the
        // binding to getViewLifecycleOwner() ties the work to the fragment's lifecycle.
        Observable.fromCallable(this::readLogChunk)
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(LifecycleTransformer.bind(getViewLifecycleOwner()))
                .subscribe(this::appendLog, Timber::d);
    }

    // Reads up to 128 lines of the current file from the saved offset; moves to the next file at its end.
    private CharSequence readLogChunk() {
        StringBuilder chunk = new StringBuilder();
        // A file deleted since findLogFiles gives an empty chunk and the read moves on to the next
        // file; appending that empty chunk still clears loading.
        if (!logFiles.get(logIndex).exists()) {
            logIndex++;
            filePosition = 0;
            return chunk;
        }

        try (InputStreamReader isr = new InputStreamReader(new FileInputStream(logFiles.get
                (logIndex)), "UTF-8")) {
            try (BufferedReader reader = new BufferedReader(isr)) {
                int linesRead = 0;
                String line = null;
                // skip returns the number of characters it actually skipped, so filePosition
                // shrinks if the file is now shorter than the saved offset.
                filePosition = reader.skip(filePosition);

                while (linesRead < 128 && (line = reader.readLine()) != null) {
                    // Adds one for the newline that readLine strips, keeping the offset in
                    // characters for the next skip.
                    filePosition += line.length() + 1;
                    chunk.append(line);
                    chunk.append("\n");
                    linesRead++;
                }

                // line is null only when readLine reached the end of the file; a chunk that stops
                // at exactly 128 lines leaves it non-null. For example, a 300-line file is read as
                // 128, 128 and 44 lines, and only the third call moves on to the next file. A
                // 256-line file needs a third call that returns an empty chunk before it moves on.
                if (line == null) {
                    logIndex++;
                    filePosition = 0;
                }
            }
        } catch (IOException e) {
            // On a read error the lines collected so far are still returned, and logIndex does not
            // advance.
            e.printStackTrace();
        }

        return chunk.toString();
    }

    private void appendLog(CharSequence chunk) {
        // Clearing the flag here, on the main thread, lets the next scroll to the bottom load the
        // following chunk.
        loading = false;
        logView.setTextIsSelectable(false);
        logView.append(chunk);
        logView.setTextIsSelectable(true);
    }

    public final List<File> findLogFiles() {
        List<File> logFileList = new ArrayList<>();
        // Each planted FileLogTree adds its path; two trees with the same path list the file
        // twice.
        for (Timber.Tree tree : Timber.forest()) {
            if (tree instanceof FileLogTree) {
                logFileList.add(new File(((FileLogTree) tree).getFilePath()));
            }
        }

        List<File> existedList = new ArrayList<>();
        for (File file : logFileList) {
            // Missing paths, directories and empty files are dropped, so an empty result hides the
            // action and makes sharing do nothing.
            if (file.exists() && file.isFile() && file.length() > 0) {
                existedList.add(file);
            }
        }

        return existedList;
    }

    public void deleteLogs(final List<File> files) {
        if (files == null || files.isEmpty()) {
            return;
        }

        io.reactivex.rxjava3.core.Single.fromCallable(() -> {
            int count = 0;
            for (File file : files) {
                // Counts only the files that FileUtils.delete reports as removed.
                if (FileUtils.delete(file)) {
                    count++;
                }
            }
            return count;
        })
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(LifecycleTransformer.bind(getViewLifecycleOwner()))
                .subscribe(this::onDeleteCount, Throwable::printStackTrace);
    }

    private void onDeleteCount(Integer count) {
        // The view is rebuilt only if at least one file was removed; if none could be deleted, the
        // current text stays.
        if (count > 0) {
            reloadLogs();
        }
    }

    public final void confirmDelete(final List<File> files) {
        if (files == null || files.isEmpty()) {
            return;
        }

        // Cancel just closes the dialog; the positive button passes the same list to deleteLogs.
        DialogBuilder.create(requireContext())
                .setTitle(R.string.s)
                .setMessage(Z0(R.string.ey, "logs"))
                .setPositiveButton(R.string.s, (dialog, result) -> onConfirmDelete(files, dialog, result))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void onConfirmDelete(List<File> files, View view, DialogBuilder.Result result) {
        deleteLogs(files);
    }

    public final void shareLogs(final List<File> logFiles) {
        if (logFiles.size() <= 0) {
            return;
        }

        // Back presses and outside taps cannot cancel the progress dialog, so it stays up until
        // onZipped or the error handler dismisses it.
        final DialogBuilder dialog = DialogBuilder.create(requireContext())
                .setProgress(R.string.xp)
                .setCancelable2(false)
                .setCanceledOnTouchOutside(false);
        dialog.show();

        final File firstFile = logFiles.get(0);
        final File logFolder = firstFile.getParentFile();
        SimpleDateFormat fm = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.getDefault());
        String zipFileName = "via-log-" + fm.format(System.currentTimeMillis()) + ".zip";
        // The zip and info.txt are written into the first log file's folder. The name carries a
        // yyyyMMdd-HHmmss timestamp, so shares made in different seconds do not overwrite each
        // other.
        final File zipFile = new File(logFolder, zipFileName);

        final String sysInfo = DeviceInfoUtils.getInfo(requireContext());

        Observable.fromCallable(() -> {
            final File infoTxt = new File(logFolder, "info.txt");
            FileUtils.writeText(infoTxt, sysInfo);
            // The zip gets the logs and info.txt; the list passed in stays the logs only.
            List<File> zipped = new ArrayList<>(logFiles);
            zipped.add(infoTxt);

            // Emits the boolean returned by ZipUtils.zip, which onZipped checks before sharing.
            return ZipUtils.zip(zipFile.getAbsolutePath(), zipped);
        })
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(LifecycleTransformer.bind(getViewLifecycleOwner()))
                .subscribe(result -> onZipped(zipFile, dialog, result), error -> dialog.dismiss());
    }

    private void onZipped(File zipFile, DialogBuilder dialog, Boolean result) {
        // An email app is tried first; the generic zip share is used only when sendEmail returns
        // false.
        if (result) {
            if (zipFile.exists() && !sendEmail(zipFile)) {
                shareZip(zipFile);
            }
        }
        dialog.dismiss();
    }

    public final boolean sendEmail(File file) {
        Intent sender = new Intent(Intent.ACTION_SEND);
        sender.setType("message/rfc822");
        sender.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
        sender.putExtra(Intent.EXTRA_TEXT, "");
        sender.putExtra(Intent.EXTRA_SUBJECT, "Via Issue Report");

        Uri uri = Uri.fromFile(file);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(requireContext(), "mark.via.gp.provider", file);
            sender.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        sender.putExtra(Intent.EXTRA_STREAM, uri);
        sender.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Returns false when startActivity throws, for example when no app handles message/rfc822;
        // onZipped then falls back to shareZip.
        try {
            startActivity(sender);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public final void shareZip(File file) {
        Intent sender = new Intent(Intent.ACTION_SEND);
        sender.setType("application/zip");
        Uri uri = Uri.fromFile(file);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(requireContext(), "mark.via.gp.provider", file);
            sender.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        sender.putExtra(Intent.EXTRA_STREAM, uri);
        sender.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(sender);
    }

    class LogViewerScrollView extends ObservableScrollView {

        public LogViewerScrollView(Context context) {
            super(context);
        }

        // Loads the next chunk once the content is scrolled to its bottom.
        @Override
        public void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);

            // With no child there is no content bottom to compare against.
            if (getChildCount() <= 0) {
                return;
            }

            final View lastView = getChildAt(getChildCount() - 1);
            // This is the distance from the visible bottom edge to the bottom of the last child.
            // For example, a child bottom of 2000 with a height of 800 and scrollY of 1200 gives
            // 0, so the next chunk loads. Any scroll position short of that leaves diff positive
            // and nothing happens.
            int diff = (lastView.getBottom() - (getHeight() + getScrollY()));
            if (diff == 0) {
                loadNextChunk();
            }
        }
    }
}
