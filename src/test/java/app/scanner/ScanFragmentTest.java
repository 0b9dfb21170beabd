package app.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import mark.via.Shell;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanFragmentTest {

    private Shell shell;

    private Shell openScanner(boolean camera, boolean granted) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, camera);
        // Only the granted case adds the permission; otherwise the scanner has to ask for it, and
        // the denied test answers that request.
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        shell = Robolectric.buildActivity(Shell.class).setup().get();
        shell.submitInput("v://scanner");
        shadowOf(Looper.getMainLooper()).idle();
        return shell;
    }

    private ScanFragment scanner() {
        // The scanner replaces the content of the screen container, so it is found by container
        // id.
        return (ScanFragment) shell.getSupportFragmentManager().findFragmentById(via.mod.R.id.screen_container);
    }

    /** A 480 px picture with the QR code of the text in its middle. */
    private static Bitmap picture(String text) throws Exception {
        // The 200 px code sits at offset 140 on each axis, which is (480 - 200) / 2, leaving a 140
        // px white margin all round as the quiet zone a QR decoder needs.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                if (matrix.get(x, y)) {
                    bitmap.setPixel(140 + x, 140 + y, Color.BLACK);
                }
            }
        }
        return bitmap;
    }

    private String awaitLoaded() throws InterruptedException {
        // Polls up to 100 times with 50 ms sleeps, about 5 s, while the last loaded URL still ends
        // in /homepage2.html; the sleeps give work off the main looper time to finish. It returns
        // whatever URL is current, so a timeout shows up as the assertion failing on that page.
        for (int i = 0; i < 100 && shadowOf(shell.webView).getLastLoadedUrl().endsWith("/homepage2.html"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return shadowOf(shell.webView).getLastLoadedUrl();
    }

    @After
    public void clearCamera() {
        // CameraStandIn holds the picture statically, so it is cleared after every test to keep
        // one test's frame from reaching the next.
        CameraStandIn.setPicture(null);
    }

    @Test
    public void cameraFrameWithQrCodeOpensItsUrl() throws Exception {
        // Set before the activity opens so that the first camera frame already carries the code.
        CameraStandIn.setPicture(picture("https://example.org/qr"));
        openScanner(true, true);
        assertEquals("https://example.org/qr", awaitLoaded());
        // An empty back stack shows that the scanner closed itself after loading the URL.
        assertEquals(0, shell.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void pictureFromThePickerIsDecoded() throws Exception {
        openScanner(true, true);
        scanner().galleryButton.performClick();
        // The gallery button starts an ACTION_GET_CONTENT picker for a result, and the same intent
        // is needed later to route the reply.
        Intent pick = shadowOf(shell).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri uri = Uri.parse("content://pictures/qr.png");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture("https://example.org/picked").compress(Bitmap.CompressFormat.PNG, 100, png);
        // The content resolver serves the PNG bytes for this URI, so decoding reads the picture
        // through a stream just as it would for a real picker result.
        shadowOf(shell.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(shell).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals("https://example.org/picked", awaitLoaded());
    }

    @Test
    public void pictureWithoutCodeSaysSo() throws Exception {
        openScanner(true, true);
        scanner().galleryButton.performClick();
        Intent pick = shadowOf(shell).getNextStartedActivityForResult().intent;
        Uri uri = Uri.parse("content://pictures/blank.png");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 64 px bitmap that was never drawn on contains no code, so decoding finds nothing.
        Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(shell.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(shell).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        // The toast follows the decode result, so it is polled for in the same way as the URL, up
        // to 100 rounds of 50 ms.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(shell.getString(via.mod.R.string.oo), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deniedPermissionSaysSoAndCloses() {
        openScanner(true, false);
        // The request code comes from the shell's last permission request, so the denial is routed
        // back to that same request.
        int request = shadowOf(shell).getLastRequestedPermission().requestCode;
        shell.onRequestPermissionsResult(request, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shell.getString(via.mod.R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        // The denial shows permission_denied and leaves the back stack empty, which means the
        // scanner has closed.
        assertEquals(0, shell.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void withoutCameraThePromptSaysSo() {
        openScanner(false, true);
        // Without the camera feature the prompt shows mm and is disabled, even though the
        // permission was granted.
        assertEquals(shell.getString(via.mod.R.string.mm), scanner().permissionText.getText().toString());
        assertFalse(scanner().permissionText.isEnabled());
    }
}
