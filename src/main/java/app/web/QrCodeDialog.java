/*
 * Takes a URL from its arguments, encodes it to a QR bitmap on the io scheduler and shows it in a
 * view tree built in code. The save button calls requestSave, which writes the bitmap as a PNG to
 * Downloads through MediaStoreUtils off the main thread. It reports the outcome with a toast and
 * dismisses on success. On API 23 to 28 without storage permission it launches a permission
 * request instead, whose callback is requestSave. qrBitmap is the state shared between loading and
 * saving.
 */
package app.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.browser.files.MediaScanner;
import app.browser.common.base.BaseFragment;
import app.browser.common.rx.LifecycleTransformer;
import app.browser.common.style.AnimationUtils;
import app.browser.url.util.MediaStoreUtils;
import app.url.util.PermissionUtils;

import androidx.activity.result.ActivityResultLauncher;

import lib.kit.qr.QrEncoder;
import lib.common.ui.builder.ViewBuilder;
import lib.common.ui.util.FocusUtils;
import lib.kit.ui.util.IoUtils;
import lib.common.ui.util.ResUtils;
import lib.kit.ui.util.UiUtils;

import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;

import timber.log.Timber;

import via.mod.R;

// Dialog showing a QR code for the given URL, with a button that saves it as a PNG to Downloads.
public class QrCodeDialog extends BaseFragment {

    /**
     * Created in the constructor, since AndroidX result launchers must be registered before the
     * fragment is created; the callback it gets is requestSave.
     */
    public final ActivityResultLauncher<String> permissionRequester;

    public QrCodeDialog() {
        permissionRequester = PermissionUtils.register(this, this::requestSave);
    }

    /**
     * Null until encoding finishes, and requestSave does nothing while it is null.
     */
    public Bitmap qrBitmap;

    public ImageView qrImage;

    /**
     * true shows a success toast and closes the dialog; false keeps it open with a failure toast.
     */
    private void onSaveFinished(Boolean saved) {
        if (saved) {
            UiUtils.showToast(requireContext(), R.string.pu);
            dismiss();
        } else {
            UiUtils.showToast(requireContext(), R.string.wc);
        }
    }

    /**
     * The URL travels in the arguments Bundle under "url", so it survives re-creation.
     * onViewCreated dismisses when it is missing or empty.
     */
    public static QrCodeDialog newInstance(String url) {
        Bundle args = new Bundle();
        args.putString("url", url);
        QrCodeDialog f = new QrCodeDialog();
        f.setArguments(args);
        return f;
    }

    private void onSaveClicked(View v) {
        requestSave();
    }

    private void styleSaveButton(TextView view) {
        Context context = requireContext();
        view.setText(R.string.aj);
        view.setTextColor(AnimationUtils.getAccentColor(context));
        view.setGravity(Gravity.CENTER);
        view.setTypeface(Typeface.DEFAULT_BOLD);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, AnimationUtils.getTextSize(context));
        view.setOnClickListener(this::onSaveClicked);
    }

    private void showQrBitmap(Bitmap bitmap) {
        qrBitmap = bitmap;
        qrImage.setImageBitmap(bitmap);
    }

    @Override
    public View E1(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = requireContext();
        // The image is made as tall as the dialog width, which onResume also applies to the
        // window.
        int size = getDialogWidth();
        qrImage = new ViewBuilder<>(
            new ImageView(context),
            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (size * 1.0f)))
            .setMargin(FocusUtils.dpToPx(context, 6.0f))
            .setPadding(FocusUtils.dpToPx(context, 6.0f))
            .build();
        TextView saveButton = new ViewBuilder<>(
            new TextView(context),
            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            .setVerticalPadding(FocusUtils.dpToPx(context, 14.0f))
            .setBackground(ResUtils.getDrawable(context, R.drawable.p))
            .apply(this::styleSaveButton)
            .build();
        LinearLayout layout = new ViewBuilder<>(
            new LinearLayout(context),
            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            .apply(linearLayout -> linearLayout.setOrientation(LinearLayout.VERTICAL))
            .build();
        layout.addView(qrImage);
        layout.addView(saveButton);
        return layout;
    }

    public final void requestSave() {
        if (qrBitmap == null) {
            return;
        }
        // From API 29, writes to the MediaStore Downloads collection need no storage permission,
        // and below API 23 permissions are granted at install. So only API 23 to 28 check the
        // permission at runtime.
        if (Build.VERSION.SDK_INT >= 29
                || Build.VERSION.SDK_INT < 23 || ResUtils.hasPermission(requireContext(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
            // Saving runs on the io scheduler and reports on the main thread, bound to the view
            // lifecycle owner; errors are logged.
            io.reactivex.rxjava3.core.Single.fromCallable(this::saveBitmapToDownloads)
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(LifecycleTransformer.from(getViewLifecycleOwner()))
                .subscribe(this::onSaveFinished, Timber::w);
        } else {
            // A failure to launch is logged, and the dialog stays open.
            try {
                permissionRequester.launch("android.permission.WRITE_EXTERNAL_STORAGE");
            } catch (Exception e) {
                Timber.e(e);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both the dialog and its window are checked for null before the window gets the computed
        // width and content height.
        if (getDialog() != null) {
            if (getDialog().getWindow() != null) {
                getDialog().getWindow().setLayout(getDialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    /**
     * 72% of the screen width, capped at 420 dp. A 1080 px screen gives 777 px, under a 420 dp cap
     * of 1260 px at density 3.
     */
    public final int getDialogWidth() {
        return (int) Math.min(FocusUtils.getScreenWidth(requireContext()) * 0.72f, FocusUtils.dpToPx(requireContext(), 420.0f));
    }

    private Boolean saveBitmapToDownloads() {
        Uri uri;
        Context context;
        String str, fileName;

        context = requireContext();
        str = Environment.DIRECTORY_DOWNLOADS;
        // The name is qrcode- followed by the local time as yyyyMMdd-HHmmss, then .png.
        fileName = "qrcode-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.getDefault())
                .format(Long.valueOf(System.currentTimeMillis())) + ".png";
        uri = MediaStoreUtils.createUri(context, str, fileName, "image/png");
        // Returns null, not false, when no Uri or output stream can be obtained.
        if (uri == null) {
            return null;
        }
        OutputStream os = MediaStoreUtils.openOutputStream(requireContext(), uri);
        if (os == null) {
            return null;
        }
        boolean success = false;
        try {
            // The quality of 100 is ignored for lossless PNG. The media scan runs only after
            // compress reports success.
            if (qrBitmap.compress(Bitmap.CompressFormat.PNG, 100, os)) {
                MediaScanner.scanFile(requireContext(), uri);
                success = true;
            }
        } catch (Exception e) {
            Timber.e(e);
        } finally {
            // The stream is closed on every path, including after an exception.
            IoUtils.closeQuietly(os);
        }
        return success;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String url = null;
        if (getArguments() != null) {
            url = getArguments().getString("url");
        }
        // With nothing to encode, the dialog closes at once.
        if (url == null || url.isEmpty()) {
            dismiss();
            return;
        }
        final String qrText = url;
        io.reactivex.rxjava3.core.Maybe.fromCallable(() -> {
                int imageSize = 512;
                int textLength = qrText.length();
                // The size starts at 512 and doubles until it is at least the text length. A
                // 600-character URL gives 1024, and up to 512 characters stays at 512.
                while (imageSize < textLength){imageSize *= 2;}
                return QrEncoder.encode(qrText, imageSize);
            })
            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
            .to(LifecycleTransformer.from(getViewLifecycleOwner()))
            .subscribe(this::showQrBitmap, Timber::e);
    }
}
