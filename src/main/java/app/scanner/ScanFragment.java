/*
 * Shows a full-screen camera preview that decodes codes continuously, plus a path that decodes a
 * picked image, and hands the first non-empty text to the parent fragment manager under the key
 * "qrcode" before going back. onCreateView builds the view tree in code. onViewCreated wires the
 * listeners and sizes the framing square, then, by camera presence and CAMERA permission, either
 * starts scanning, requests the permission or shows a prompt. Scanner state lives in the flags bit
 * set: pauseScanning and resumeScanning keep the camera from being paused or resumed twice in a
 * row, and onPause/onResume use a third bit so they undo only their own pause.
 */
package app.scanner;

import static android.Manifest.permission.CAMERA;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Insets;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.view.HapticFeedbackConstants;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.activity.result.ActivityResultLauncher;

import app.browser.common.base.BaseFragment;

import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.Size;
import com.journeyapps.barcodescanner.camera.CenterCropStrategy;
import lib.common.ui.contract.PickImageContract;
import lib.common.ui.util.FocusUtils;
import lib.common.ui.util.ResUtils;
import lib.kit.ui.util.UiUtils;
import lib.common.ui.builder.ViewBuilder;
import app.widget.ToolbarView;

import io.reactivex.rxjava3.core.Maybe;

import app.graphics.DrawableUtils;
import app.browser.common.rx.LifecycleTransformer;
import app.browser.common.style.AnimationUtils;
import app.url.util.CameraUtils;
import app.url.util.CompatUtils;
import app.url.util.DeviceInfo;
import app.url.util.HintUtils;
import app.url.util.PermissionUtils;
import app.url.util.ScrollUtils;

import timber.log.Timber;
import via.mod.R;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;

public class ScanFragment extends BaseFragment {

  /**
   * Set by pauseScanning and cleared by resumeScanning; while it is set, further pauseScanning
   * calls skip scanner.pause(). onResume requires it to be set.
   */
  private static final int SCAN_RUN_FLAG = 0x1;
  /**
   * Set by resumeScanning and cleared by pauseScanning; while it is set, further resumeScanning
   * calls skip scanner.resume(). onPause only pauses when it is set.
   */
  private static final int SCAN_REQUESTED_RUN_FLAG = 0x2;
  /**
   * Marks that onPause did the pause, so onResume restarts only a pause of its own.
   */
  private static final int SCAN_BG_PAUSED_FLAG = 0x4;

  /**
   * Share of the smaller screen side given to the square framing rectangle; it also tells
   * updateLayoutForConfiguration whether the orientation changed.
   */
  private static final double LANDSCAPE_FRAME_FRACTION = 0.6;
  private static final double PORTRAIT_FRAME_FRACTION = 0.75;
  private static final int QRCODE_CORNER_BUTTON_PADDING_DP = 32;
  private static final int FRAME_SIZE_DP = 48;
  /**
   * Upper bound on the framing square, applied after the fraction.
   */
  private static final int MAX_SCAN_FRAME_SIZE_DP = 320;
  private static final int CORNER_BUTTON_MARGIN_DP = 10;
  private static final String RESULT_KEY = "qrcode";

  public DecoratedBarcodeView scanner;
  public FrameLayout controlsLayout;
  public TextView permissionText;
  public ImageView torchButton;
  public ImageView galleryButton;

  public boolean torchOn = false;
  public String decodedText;
  /**
   * Last fraction applied by updateLayoutForConfiguration; 0 matches neither fraction, so the
   * first call always lays out.
   */
  public double framingRatio = 0;

  public boolean cameraAvailable = true;
  public boolean torchAvailable = true;

  public boolean permissionGranted = false;
  public final BarcodeCallback barcodeCallback = new BarcodeCallback() {
    @Override
    public void barcodeResult(BarcodeResult result) {
      // decodeContinuous keeps reporting while a code stays in view, so a text equal to the last
      // one is dropped and finishWithResult runs once per new text.
      if (result.getText() != null && !result.getText().equals(decodedText)) {
        decodedText = result.getText();
        scanner.setStatusText(result.getText());
        finishWithResult();
      }
    }

    @Override
    public void possibleResultPoints(List<ResultPoint> resultPoints) {
      // ignore fine positions
    }
  };

  /**
   * Registered in a field initializer, because registerForActivityResult must run while the
   * fragment is being created; decodeImageUri ignores a null Uri.
   */
  public final ActivityResultLauncher<Void> galleryLauncher = registerForActivityResult(new PickImageContract(), this::decodeImageUri);

  public final ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.RequestPermission(), granted -> {
    // When permission is denied, scanning is never started and permissionGranted stays false. That
    // keeps onPause() and onResume() from touching the scanner.
    if (!granted) {
      PermissionUtils.onPermissionDenied(requireActivity());
      return;
    }
    startScanningAfterGrant();
  });
  /**
   * Bit set of the SCAN_* values; it starts at 0, so the first pauseScanning or resumeScanning
   * call always reaches the scanner.
   */
  public int flags = 0;

  private void onTorchButtonClicked(View v) {
    toggleTorch();
  }

  private void onGalleryButtonClicked(View v) {
    try {
      // The contract takes Void, so there is no input to pass.
      galleryLauncher.launch(null);
    } catch (ActivityNotFoundException e) {
      // if there is no image picker app, what can we do?
      Timber.w(e);
    }
  }

  private boolean handleKeyEvent(View v, int keyCode, KeyEvent event) {
    if (event.getAction() == KeyEvent.ACTION_DOWN) {
      // Only key-down events go to the scanner; every other action returns false and stays
      // unconsumed.
      return scanner.onKeyDown(keyCode, event);
    }
    return false;
  }

  private void decodeImageUri(@Nullable Uri uri) {
    if (uri == null) {
      return;
    }
    // The stream is read and decoded on the io scheduler, and the result comes back on the main
    // thread. If decodeStream returns null, Maybe.fromCallable completes empty, so neither
    // callback runs and no toast appears. A FileNotFoundException from opening the Uri goes to
    // Timber::w.
    Maybe.fromCallable(() -> loadBitmap(uri))
      .map(bitmap -> {
        String decodedText = QrDecoder.decode(bitmap);
        // The bitmap is recycled right after decoding because nothing else holds it.
        if (bitmap != null && !bitmap.isRecycled()) {
          bitmap.recycle();
        }
        // A map function in RxJava 3 may not return null, so a failed decode becomes an empty
        // string, which onImageDecoded turns into a toast.
        return decodedText == null ? "" : decodedText;
      })
      .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
      .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
      .to(LifecycleTransformer.from(getViewLifecycleOwner()))
      .subscribe(this::onImageDecoded, Timber::w);
  }

  private Bitmap loadBitmap(Uri uri) throws FileNotFoundException {
    InputStream imageStream = requireContext().getContentResolver().openInputStream(uri);
    return BitmapFactory.decodeStream(imageStream);
  }

  private void onImageDecoded(String text) {
    // Unlike the camera callback, a repeat of the last text is not filtered here.
    if (text != null && !text.isEmpty()) {
      decodedText = text;
      finishWithResult();
    } else {
      UiUtils.showToast(requireContext(), R.string.oo);
    }
  }

  /**
   * Apply our custom style to the prompt text.
   *
   * @param statusText The prompt.
   */
  private void styleStatusText(TextView statusText) {
    statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AnimationUtils.getTextSize(requireContext()));
    statusText.setTextColor(ResUtils.getColor(requireContext(), R.color.af));
    statusText.setGravity(Gravity.CENTER);
    // Starts hidden; onViewCreated shows it only when there is no camera or, on TV, when the
    // permission is still missing.
    statusText.setVisibility(View.GONE);
    statusText.setText(R.string.it);
  }

  /**
   * Apply our custom style to the torch button.
   *
   * @param torchButton The torch button.
   */
  private void styleTorchButton(ImageView torchButton) {
    ScrollUtils.setImageTint(torchButton, Color.WHITE);
    torchButton.setImageDrawable(DrawableUtils.createIcon(requireContext(), R.drawable.dt, R.string.uy));
  }

  /**
   * Apply our custom style to the gallery button.
   *
   * @param galleryButton The gallery button.
   */
  private void styleGalleryButton(ImageView galleryButton) {
    ScrollUtils.setImageTint(galleryButton, Color.WHITE);
    galleryButton.setImageDrawable(DrawableUtils.createIcon(requireContext(), R.drawable.cc, R.string.te));
  }

  private void setSystemBarColors() {
    // paint the system bars black
    CompatUtils.setStatusBarColor(requireContext(), Color.BLACK);
    CompatUtils.setNavigationBarColor(requireContext(), Color.BLACK);
  }

  /**
   * Shared by the permission callback and the prompt click. permissionGranted must be set here
   * because onPause and onResume check it before touching the scanner.
   */
  private void startScanningAfterGrant() {
    permissionText.setVisibility(View.GONE);
    permissionGranted = true;
    Timber.d("resume bar after granting permission");
    resumeScanning();
    ScrollUtils.setVisible(this.torchButton, this.torchAvailable);
  }

  private void onPermissionTextClicked(View root, View v) {
    // If permission was granted elsewhere since the prompt was shown, the prompt is hidden and
    // scanning starts instead of asking again.
    if (ResUtils.hasPermission(requireContext(), CAMERA)) {
      startScanningAfterGrant();
    } else {
      permissionLauncher.launch(CAMERA);
    }
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
    // Z-order follows the order of addView below: the scanner at the back, then the controls layer
    // on top.
    FrameLayout root = new ViewBuilder<>(
      new FrameLayout(requireContext()),
      new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
    ).build();

    controlsLayout = new ViewBuilder<>(
      new FrameLayout(requireContext()),
      new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
    ).build();

    scanner = new ViewBuilder<>(
      new DecoratedBarcodeView(requireContext()),
      new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
    ).apply(
      s -> {
        final BarcodeView barcodeView = s.getBarcodeView();
        // Without an inner BarcodeView, the preview settings are skipped and the library defaults
        // stay.
        if (barcodeView == null) {
          return;
        }

        barcodeView.setPreviewScalingStrategy(new CenterCropStrategy());
        barcodeView.setUseTextureView(false);
      }
    ).build();

    ToolbarView cameraBanner = new ViewBuilder<>(
      new ToolbarView(requireContext()),
      new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
    ).apply(b -> {
      HintUtils.setTitle(b, R.string.pw);
      b.setBackgroundColor(Color.TRANSPARENT);
      b.setContentColor(Color.WHITE);
      b.setDividerColor(Color.TRANSPARENT);
    }).build();

    permissionText = new ViewBuilder<>(
      new TextView(requireContext()),
      new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
    ).horizontalPadding(1, 16)
      .textSize(ResUtils.getDimension(requireContext(), R.dimen.bf))
      .apply(this::styleStatusText)
      .build();

    torchButton = new ViewBuilder<>(
      new ImageView(requireContext()),
      new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
    ).width(1, FRAME_SIZE_DP)
      .height(1, FRAME_SIZE_DP)
      .contentDescription(R.string.s9)
      .padding(1, CORNER_BUTTON_MARGIN_DP)
      .background(R.drawable.e)
      .apply(this::styleTorchButton)
      .build();

    galleryButton = new ViewBuilder<>(
      new ImageView(requireContext()),
      new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
    ).width(1, FRAME_SIZE_DP)
      .height(1, FRAME_SIZE_DP)
      .contentDescription(R.string.px)
      .padding(1, CORNER_BUTTON_MARGIN_DP)
      .background(R.drawable.e)
      .apply(this::styleGalleryButton)
      .build();

    controlsLayout.addView(cameraBanner);
    controlsLayout.addView(permissionText);
    controlsLayout.addView(torchButton);
    controlsLayout.addView(galleryButton);
    // The controls layer is added after the scanner, so it draws above the preview and receives
    // touches first.
    root.addView(scanner);
    root.addView(controlsLayout);

    return FocusUtils.prepareRootView(this, root, true, false);
  }

  /**
   * Does nothing when there is no camera or before the view exists.
   */
  public final void pauseScanning() {
    if (cameraAvailable && scanner != null) {
      if ((flags & SCAN_RUN_FLAG) == 0) {
        scanner.pause();
        flags |= SCAN_RUN_FLAG;
        Timber.d("pause barcode");
      }

      // Cleared even when the pause was skipped, so the next resumeScanning always reaches
      // scanner.resume().
      flags &= ~SCAN_REQUESTED_RUN_FLAG;
    }
  }

  public final void resumeScanning() {
    if (cameraAvailable && scanner != null) {
      if ((flags & SCAN_REQUESTED_RUN_FLAG) == 0) {
        scanner.resume();
        flags |= SCAN_REQUESTED_RUN_FLAG;
        Timber.d("resume barcode");
      }

      // Cleared likewise, so a later pauseScanning always reaches scanner.pause().
      flags &= ~SCAN_RUN_FLAG;
    }
  }

  /**
   * Turn the torch on and off.
   */
  public final void toggleTorch() {
    // The local flag drives the scanner call, the selected state and the tint, so all three stay
    // in step; the real torch state is never read back.
    this.torchOn = !this.torchOn;
    if (this.torchOn) {
      this.scanner.setTorchOn();
    } else {
      this.scanner.setTorchOff();
    }
    this.torchButton.setSelected(this.torchOn);
    // Accent tint while the torch is on, white while it is off.
    @ColorInt int tintColor = this.torchOn
      ? AnimationUtils.getAccentColor(requireContext())
      : ResUtils.getColor(requireContext(), android.R.color.white);
    FocusUtils.setTint(tintColor, this.torchButton);
  }

  @Override
  public void onPause() {
    super.onPause();
    // Only a running scanner is paused here, and SCAN_BG_PAUSED_FLAG records that this method did
    // it. A scan already paused for another reason is then not restarted by onResume().
    if (permissionGranted && (flags & SCAN_REQUESTED_RUN_FLAG) != 0) {
      flags |= SCAN_BG_PAUSED_FLAG;
      Timber.d("pause barcode from lifecycle");
      pauseScanning();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // The scan resumes only if onPause() paused it and it is still paused, so a pause started elsewhere
    // stays in effect.
    if (permissionGranted && (flags & SCAN_BG_PAUSED_FLAG) != 0 && (flags & SCAN_RUN_FLAG) != 0) {
      flags &= ~SCAN_BG_PAUSED_FLAG;
      Timber.d("resume barcode from lifecycle");
      resumeScanning();
    }
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // apply window colors
    view.post(this::setSystemBarColors);

    // Read once per view creation; they decide the branches below and the torch visibility in
    // startScanningAfterGrant.
    cameraAvailable = CameraUtils.hasCamera(requireContext());
    torchAvailable = CameraUtils.hasFlash(requireContext());

    permissionText.setVisibility(View.GONE);
    permissionText.setOnClickListener(v -> onPermissionTextClicked(view, v));

    // The decoder factory is set before decodeContinuous, so decoding starts with it.
    scanner.getBarcodeView().setDecoderFactory(new QrDecoder(2052));
    scanner.decodeContinuous(barcodeCallback);

    torchButton.setOnClickListener(this::onTorchButtonClicked);
    galleryButton.setOnClickListener(this::onGalleryButtonClicked);

    FocusUtils.setForegroundColor(galleryButton, Color.WHITE);

    // Set the padding of the controls layout with the system insets
    updateLayoutForConfiguration(Resources.getSystem().getConfiguration());
    CompatUtils.applySystemBarInsets(controlsLayout);

    // The root takes focus so that the key listener set next receives key presses.
    view.requestFocus();
    view.setOnKeyListener(this::handleKeyEvent);

    final Context context = requireContext();
    // Exactly one path runs. Without a camera, the prompt is shown disabled with R.string.mm and
    // nothing starts. With the permission, scanning resumes at once. Otherwise the torch is hidden
    // and either the permission is requested or, on TV, the prompt is shown so that a click
    // rechecks or requests it.
    if (!this.cameraAvailable) {
      ScrollUtils.setVisible(torchButton, false);
      // no camera, no scan
      permissionText.setVisibility(View.VISIBLE);
      permissionText.setEnabled(false);
      permissionText.setText(R.string.mm);
    } else if (ResUtils.hasPermission(context, CAMERA)) {
      permissionGranted = true;
      ScrollUtils.setVisible(torchButton, torchAvailable);
      Timber.d("resume barcode with permission");
      resumeScanning();
    } else {
      ScrollUtils.setVisible(torchButton, false);
      // on TV show the prompt instead of requesting the permission
      if (DeviceInfo.isTv()) {
        permissionText.setVisibility(View.VISIBLE);
      } else {
        permissionLauncher.launch(CAMERA);
      }
    }
  }

  /**
   * Emit the decoded text as the fragment result and go back.
   */
  public final void finishWithResult() {
    // Both callers set decodedText first; the guard keeps an empty text from closing the screen.
    if (this.decodedText == null || this.decodedText.isEmpty()) {
      return;
    }
    this.scanner.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
    Bundle result = new Bundle();
    result.putString(RESULT_KEY, this.decodedText);
    // The request key and the bundle key are both RESULT_KEY, so the receiver reads the text with
    // getString("qrcode").
    getParentFragmentManager().setFragmentResult(RESULT_KEY, result);
    // Runs after the result is set, so the result is already published when the fragment leaves.
    requireActivity().onBackPressed();
  }

  /**
   * Recalculate the framing rectangle depending on the current device config.
   *
   * @param config The current device configuration.
   */
  public final void updateLayoutForConfiguration(Configuration config) {
    // Example: a portrait screen of 400×800 dp at density 2 gives 800×1600 px.
    final int screenWidth = FocusUtils.dpToPx(requireContext(), config.screenWidthDp);
    final int screenHeight = FocusUtils.dpToPx(requireContext(), config.screenHeightDp);
    final boolean landscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE;
    final double frac = landscape ? LANDSCAPE_FRAME_FRACTION : PORTRAIT_FRAME_FRACTION;

    // Returns early when the orientation fraction is unchanged, so a resize that keeps the
    // orientation leaves the frame and buttons as they were.
    if (this.framingRatio == frac) {
      return;
    }
    this.framingRatio = frac;

    final int spaceForScanning = Math.min(screenHeight, screenWidth);
    // Continuing the example: min(800, 1600) × 0.75 = 600 px, which is under the 320 dp = 640 px
    // cap, so the square is 600 px.
    final int size = Math.min(
      (int) (spaceForScanning * frac),
      FocusUtils.dpToPx(requireContext(), MAX_SCAN_FRAME_SIZE_DP)
    );

    this.scanner.getBarcodeView().setFramingRectSize(new Size(size, size));

    FrameLayout.LayoutParams torchLp =
      (FrameLayout.LayoutParams) this.torchButton.getLayoutParams();
    FrameLayout.LayoutParams galleryLp =
      (FrameLayout.LayoutParams) this.galleryButton.getLayoutParams();
    final int padding = FocusUtils.dpToPx(requireContext(), QRCODE_CORNER_BUTTON_PADDING_DP);
    final int buttonSize = FocusUtils.dpToPx(requireContext(), FRAME_SIZE_DP);
    // With centring gravity, a margin on one side moves a button by that amount, so the button
    // centres end up 2 × offset = size − buttonSize apart and their outer edges line up with the
    // frame edges. Example: 600 / 2 − 96 / 2 = 252; the torch's left edge lands 252 + 48 = 300 px
    // left of centre, on the frame's edge.
    final int offset = size / 2 - buttonSize / 2;

    // on Android R and above, shift the buttons by the system bar insets
    int navOffset = 0;
    int verticalShift = 0;
    if (landscape) {
      // getInsets and WindowInsets.Type need API 30. When the bars are hidden or the view has no
      // insets yet, navOffset and verticalShift stay 0.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !CompatUtils.isSystemBarHidden(torchButton)
        && controlsLayout.getRootWindowInsets() != null) {
        WindowInsets rootInsets = controlsLayout.getRootWindowInsets();
        Insets systemBarInsets = rootInsets.getInsets(WindowInsets.Type.systemBars());
        navOffset = systemBarInsets.right;
        // Half the gap between the top and bottom bar insets, taken as an absolute value. Example:
        // top 48, bottom 0 gives 24, so both buttons move up 24 px, because torch's bottom margin
        // grows and gallery's top margin shrinks by that amount.
        verticalShift = Math.abs(systemBarInsets.top - systemBarInsets.bottom) >> 1;
      }

      torchLp.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
      // In landscape, the buttons sit at the right end above and below the vertical centre, kept
      // clear of a right-side navigation bar by navOffset.
      torchLp.setMargins(0, 0, padding + navOffset, offset + verticalShift);
      galleryLp.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
      galleryLp.setMargins(0, offset - verticalShift, padding + navOffset, 0);
    } else {
      torchLp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
      // In portrait, the buttons sit at the bottom, one on each side of the horizontal centre.
      torchLp.setMargins(0, 0, offset, padding);
      galleryLp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
      galleryLp.setMargins(offset, 0, 0, padding);
    }

    // Setting the params back triggers a relayout with the changed gravity and margins.
    this.torchButton.setLayoutParams(torchLp);
    this.galleryButton.setLayoutParams(galleryLp);
  }

  @Override
  public void onConfigurationChanged(@NonNull Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Recomputes from the new configuration; a change that keeps the orientation returns early
    // inside.
    updateLayoutForConfiguration(newConfig);
  }
}
