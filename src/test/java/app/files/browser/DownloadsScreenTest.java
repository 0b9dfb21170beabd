/*
 * Exercises the downloads screen, FileListFragment, on top of the Downloads task store, with files
 * served by a LocalServer. Downloads start through the web view's download listener or through
 * Downloads.start and are awaited until the store reports success. The screen is then opened
 * through its internal URL. The rows helper forces a layout so visible row texts can be compared,
 * and each test checks store, row texts and files on disk together after renames, deletes,
 * restarts, filters and QR decoding.
 */
package app.files.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import dev.kit.download.Downloads;
import dev.kit.download.data.model.TaskStatus;
import mark.via.Shell;
import testing.LocalServer;
import testing.Screens;
import via.mod.R;

@RunWith(RobolectricTestRunner.class)
public class DownloadsScreenTest {

    private static FileListFragment open(Shell shell) throws InterruptedException {
        // The screen opens asynchronously, so the loop idles the main looper and sleeps ten times,
        // about 300 ms in all, before looking for it.
        shell.loadUrl("v://downloader");
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
        // The screen is a child fragment of one of the activity's top-level fragments, so both
        // levels are searched.
        for (Fragment panel : shell.getSupportFragmentManager().getFragments()) {
            for (Fragment child : panel.getChildFragmentManager().getFragments()) {
                if (child instanceof FileListFragment) {
                    return (FileListFragment) child;
                }
            }
        }
        throw new AssertionError("no downloads screen");
    }

    private static List<String> rows(FileListFragment screen) {
        RecyclerView list = screen.recyclerView;
        // Exact specs of 1000 by 4000 pixels force the list to bind its rows, since no real window
        // lays it out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        return Screens.texts(list);
    }

    @Test
    public void pageDownloadsShowNewestFirstWithTheirState() throws Exception {
        try (LocalServer server = new LocalServer()) {
            server.pages.put("/a.txt", "first");
            server.pages.put("/b.txt", "second!");
            Shell shell = Robolectric.buildActivity(Shell.class, new Intent(Intent.ACTION_MAIN)).setup().get();
            shadowOf(shell.webView).getDownloadListener().onDownloadStart(server.url("/a.txt"), "ua", null, "text/plain", 5);
            // Keeps the two starts more than a second apart, so the newest-first order does not
            // rest on equal start times.
            Thread.sleep(1100);
            shadowOf(shell.webView).getDownloadListener().onDownloadStart(server.url("/b.txt"), "ua", null, "text/plain", 7);
            LocalServer.await(() -> Downloads.getStore(shell).getAll().stream().allMatch(t -> TaskStatus.isSuccessful(t.getStatus())));
            FileListFragment screen = open(shell);
            // Each row yields its name and then its size. b.txt was started last; "second!" is 7
            // bytes and "first" is 5.
            assertEquals(List.of("b.txt", "7 B", "a.txt", "5 B"), rows(screen));
        }
    }

    @Test
    public void newDownloadByUrlFailsThenRestartsAndFiltersShowItsKind() throws Exception {
        try (LocalServer server = new LocalServer()) {
            Shell shell = Robolectric.buildActivity(Shell.class, new Intent(Intent.ACTION_MAIN)).setup().get();
            FileListFragment screen = open(shell);
            screen.actionBar.findViewById(R.id.dy).performClick();
            Dialog dialog = Screens.dialog();
            Screens.edits(dialog.getWindow().getDecorView()).get(0).setText(server.url("/pic.png"));
            Screens.ok(dialog);
            // /pic.png is not served yet, so the task fails and its row offers Resume.
            LocalServer.await(() -> rows(screen).contains("Failed"));
            assertEquals(List.of("pic.png", "Failed", "Resume"), rows(screen));
            server.pages.put("/pic.png", "png");
            // The row's button restarts the failed task. Now that the page exists, the file is 3
            // bytes, shown as "3 B".
            screen.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(FileAdapter.BUTTON_ID).performClick();
            LocalServer.await(() -> rows(screen).contains("3 B"));
            assertTrue(TaskStatus.isSuccessful(Downloads.getStore(shell).getAll().iterator().next().getStatus()));
            // The png row is hidden under one filter and shown again under the other.
            screen.filterGroup.check(R.id.b4);
            LocalServer.await(() -> rows(screen).isEmpty());
            assertTrue(rows(screen).isEmpty());
            screen.filterGroup.check(R.id.b5);
            LocalServer.await(() -> !rows(screen).isEmpty());
            assertEquals("pic.png", rows(screen).get(0));
        }
    }

    @Test
    public void deletingWithTheFileRemovesRowTaskAndFile() throws Exception {
        try (LocalServer server = new LocalServer()) {
            server.pages.put("/doc.txt", "text");
            Shell shell = Robolectric.buildActivity(Shell.class, new Intent(Intent.ACTION_MAIN)).setup().get();
            long id = Downloads.start(shell, server.url("/doc.txt"), null, "text/plain");
            LocalServer.await(() -> TaskStatus.isSuccessful(Downloads.getStore(shell).get(id).getStatus()));
            File file = new File(Downloads.getStore(shell).get(id).getFileUri().getPath());
            FileListFragment screen = open(shell);
            // Before confirming, the dialog's extra view is clicked. Afterwards the row, the task
            // and the file on disk are all expected gone.
            screen.showConfirmAction(0);
            Dialog confirm = Screens.dialog();
            confirm.findViewById(R.id.ai).performClick();
            Screens.ok(confirm);
            LocalServer.await(() -> rows(screen).isEmpty());
            assertTrue(rows(screen).isEmpty());
            assertFalse(file.exists());
            assertTrue(Downloads.getStore(shell).getAll().isEmpty());
        }
    }

    /**
     * Serves each name with the name itself as content, starts every download, and returns only
     * once every task has succeeded.
     */
    private static Shell downloaded(LocalServer server, String... names) throws Exception {
        Shell shell = Robolectric.buildActivity(Shell.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        for (String name : names) {
            server.pages.put("/" + name, name);
            Downloads.start(shell, server.url("/" + name), null, "text/plain");
        }
        LocalServer.await(() -> Downloads.getStore(shell).getAll().stream().allMatch(t -> TaskStatus.isSuccessful(t.getStatus())));
        return shell;
    }

    @Test
    public void renameChangesTheFileAndTheRow() throws Exception {
        try (LocalServer server = new LocalServer()) {
            Shell shell = downloaded(server, "doc.txt");
            FileListFragment screen = open(shell);
            // Renames the first row; both the row text and the file on disk must take the new
            // name.
            screen.showRenameDialog(0);
            Dialog rename = Screens.dialog();
            Screens.edits(rename.getWindow().getDecorView()).get(0).setText("notes.txt");
            Screens.ok(rename);
            LocalServer.await(() -> rows(screen).contains("notes.txt"));
            assertEquals("notes.txt", rows(screen).get(0));
            File file = new File(Downloads.getStore(shell).getAll().iterator().next().getFileUri().getPath());
            assertEquals("notes.txt", file.getName());
            assertTrue(file.exists());
        }
    }

    @Test
    public void selectAllDeletesEveryDownload() throws Exception {
        try (LocalServer server = new LocalServer()) {
            Shell shell = downloaded(server, "one.txt", "two.txt");
            FileListFragment screen = open(shell);
            // The three action bar clicks lead to a confirmation that counts both downloads.
            screen.actionBar.findViewById(R.id.e0).performClick();
            screen.actionBar.findViewById(R.id.e6).performClick();
            screen.actionBar.findViewById(R.id.dz).performClick();
            Dialog confirm = Screens.dialog();
            assertEquals("Delete 2 downloads?", Screens.text(confirm, R.id.f3));
            Screens.ok(confirm);
            LocalServer.await(() -> rows(screen).isEmpty());
            assertTrue(rows(screen).isEmpty());
            assertTrue(Downloads.getStore(shell).getAll().isEmpty());
        }
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void qrCodeOfADownloadedImageShowsItsText() throws Exception {
        try (LocalServer server = new LocalServer()) {
            // Builds a 200 by 200 QR code and paints set modules black and the rest white into a
            // bitmap.
            com.google.zxing.common.BitMatrix matrix = new com.google.zxing.qrcode.QRCodeWriter()
                    .encode("hello from a picture", com.google.zxing.BarcodeFormat.QR_CODE, 200, 200);
            android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(200, 200, android.graphics.Bitmap.Config.ARGB_8888);
            for (int x = 0; x < 200; x++) {
                for (int y = 0; y < 200; y++) {
                    bitmap.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
                }
            }
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
            // ISO-8859-1 maps each byte value 0 to 255 to exactly one char, so the PNG bytes carry
            // over into this string unchanged.
            server.pages.put("/qr.png", new String(png.toByteArray(), java.nio.charset.StandardCharsets.ISO_8859_1));
            Shell shell = Robolectric.buildActivity(Shell.class, new Intent(Intent.ACTION_MAIN)).setup().get();
            long id = Downloads.start(shell, server.url("/qr.png"), null, "image/png");
            LocalServer.await(() -> TaskStatus.isSuccessful(Downloads.getStore(shell).get(id).getStatus()));
            FileListFragment screen = open(shell);
            // Lays out the list so that child 0 exists before the long press.
            rows(screen);
            screen.recyclerView.getChildAt(0).performLongClick();
            // Decoding runs asynchronously and stores the decoded text in thumbnails under the
            // task id.
            LocalServer.await(() -> screen.thumbnails.get(id) != null);
            assertEquals("hello from a picture", screen.thumbnails.get(id));
            // The path dialog for the same id shows the decoded text.
            screen.showPathDialog(id, "qr.png");
            assertEquals("hello from a picture", Screens.text(Screens.dialog(), R.id.f3));
        }
    }
}
