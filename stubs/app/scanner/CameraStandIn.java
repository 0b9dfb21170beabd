package app.scanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import com.google.zxing.client.android.R;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.Size;
import com.journeyapps.barcodescanner.SourceData;
import com.journeyapps.barcodescanner.camera.CameraInstance;
import com.journeyapps.barcodescanner.camera.PreviewCallback;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * STAND-IN for the device camera (a device is not rebuilt here). The scanner's zxing-android-embedded
 * BarcodeView is this view (res/layout/zxing_barcode_scanner.xml names it); its camera is a lens that
 * "sees" the picture set with setPicture and hands it to the scanner as preview frames (grey-scale
 * planes, as a camera's NV21 preview gives), one every 50 ms while the camera is open. The decoding
 * of those frames is zxing-android-embedded's and zxing's own.
 */
public class CameraStandIn extends BarcodeView {
    private static volatile Bitmap picture;
    private Lens lens;

    public CameraStandIn(Context context) {
        super(context);
    }

    public CameraStandIn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** What the camera has in front of it; null for nothing. */
    public static void setPicture(Bitmap bitmap) {
        picture = bitmap;
    }

    @Override
    protected CameraInstance createCameraInstance() {
        lens = new Lens(getContext(), this);
        return lens;
    }

    @Override
    public boolean isPreviewActive() {
        return lens != null && lens.sized && lens.isOpen();
    }

    void onPreviewReady() {
        previewStarted();
    }

    /** The camera: open, sized by the picture, giving its frames on request. */
    static class Lens extends CameraInstance {
        private static final ScheduledExecutorService SHUTTER = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "camera-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private final CameraStandIn view;
        private Handler readyHandler;
        private volatile boolean open;
        private boolean sized;

        Lens(Context context, CameraStandIn view) {
            super(context);
            this.view = view;
        }

        @Override
        public void setReadyHandler(Handler readyHandler) {
            super.setReadyHandler(readyHandler);
            this.readyHandler = readyHandler;
        }

        @Override
        public void open() {
            // Only sets a flag, whereas zxing-android-embedded's CameraInstance opens the device
            // camera on its camera thread.
            open = true;
        }

        @Override
        public void configureCamera() {
            Bitmap bitmap = picture;
            // The preview size is the picture's own size, or 640 by 480 with no picture, whereas
            // the library's CameraInstance takes it from the configured device camera.
            Size size = bitmap == null ? new Size(640, 480) : new Size(bitmap.getWidth(), bitmap.getHeight());
            readyHandler.obtainMessage(R.id.zxing_prewiew_size_ready, size).sendToTarget();
            mainHandler.post(() -> {
                sized = true;
                view.onPreviewReady();
            });
        }

        @Override
        public void startPreview() {
        }

        @Override
        public void setTorch(boolean on) {
        }

        @Override
        public int getCameraRotation() {
            // Always 0, whereas the library's CameraInstance gives the device camera's display
            // rotation.
            return 0;
        }

        @Override
        public boolean isOpen() {
            return open;
        }

        @Override
        public boolean isCameraClosed() {
            return !open;
        }

        @Override
        public void close() {
            open = false;
        }

        @Override
        public void requestPreview(PreviewCallback callback) {
            // Each frame comes 50 ms after the request, and with no picture the request repeats
            // every 50 ms while open, whereas the library asks the device camera for one frame.
            SHUTTER.schedule(() -> {
                Bitmap bitmap = picture;
                if (open && bitmap != null) {
                    callback.onPreview(new SourceData(frame(bitmap), bitmap.getWidth(), bitmap.getHeight(),
                            ImageFormat.NV21, 0));
                } else if (open) {
                    requestPreview(callback);
                }
            }, 50, TimeUnit.MILLISECONDS);
        }

        /** An NV21 frame of the picture: its luminance plane, then neutral colour. */
        private static byte[] frame(Bitmap bitmap) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            byte[] data = new byte[width * height * 3 / 2];
            for (int i = 0; i < pixels.length; i++) {
                int c = pixels[i];
                data[i] = (byte) ((299 * (c >> 16 & 255) + 587 * (c >> 8 & 255) + 114 * (c & 255)) / 1000);
            }
            java.util.Arrays.fill(data, pixels.length, data.length, (byte) 128);
            return data;
        }
    }
}
