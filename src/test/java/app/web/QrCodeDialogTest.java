/*
 * Tests the QR code dialog opened from the main menu: the code it draws must decode back to the
 * page URL, and its save action must insert a PNG into MediaStore. The code and the saving both
 * finish asynchronously. The tests therefore poll by idling the main looper and sleeping until the
 * dialog has a bitmap or a toast appears. A dialog shown with no URL removes itself.
 */
package app.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.LinearLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import browser.menu.MainMenuTest;
import mark.via.Shell;
import via.mod.R;

@RunWith(RobolectricTestRunner.class)
public class QrCodeDialogTest {

    /**
     * Polls up to 100 times, 20 ms apart. It returns whatever was found last, which can be null or
     * a dialog still without a bitmap.
     */
    static QrCodeDialog waitForCode(Shell shell) throws InterruptedException {
        QrCodeDialog dialog = null;
        for (int i = 0; i < 100 && (dialog == null || dialog.qrBitmap == null); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            dialog = (QrCodeDialog) shell.getSupportFragmentManager().findFragmentByTag("qrcode");
            Thread.sleep(20);
        }
        return dialog;
    }

    @Test
    public void menuItemShowsTheCodeOfThePageAndSavesIt() throws Exception {
        Shell shell = MainMenuTest.start("http://example.com/page?q=1");
        MainMenuTest.press(MainMenuTest.open(shell), 25, false);
        QrCodeDialog dialog = waitForCode(shell);
        Bitmap bitmap = dialog.qrBitmap;
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Decodes the drawn bitmap with ZXing, so the test checks the real encoded content, query
        // string included.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        assertEquals("http://example.com/page?q=1", text);

        ((LinearLayout) dialog.getView()).getChildAt(1).performClick();
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(shell.getString(R.string.pu), ShadowToast.getTextOfLatestToast());
        // Saving also dismisses the dialog.
        assertFalse(dialog.isAdded());
        ContentValues entry = shadowOf(shell.getContentResolver()).getInsertStatements().get(0).getContentValues();
        // The saved name is `qrcode-` followed by eight digits, a dash, six digits and `.png`.
        assertTrue(entry.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).matches("qrcode-\\d{8}-\\d{6}\\.png"));
        assertEquals("image/png", entry.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        // The file goes to the Downloads relative path.
        assertEquals(Environment.DIRECTORY_DOWNLOADS, entry.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
    }

    @Test
    public void withoutUrlTheDialogCloses() {
        Shell shell = MainMenuTest.start("about:blank");
        QrCodeDialog.newInstance(null).show(shell.getSupportFragmentManager(), "qrcode");
        shadowOf(Looper.getMainLooper()).idle();
        // After one idle, a dialog given a null URL has removed itself from the fragment manager.
        assertNull(shell.getSupportFragmentManager().findFragmentByTag("qrcode"));
    }
}
