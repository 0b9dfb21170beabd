/*
 * Checks the download engine end to end against a LocalServer. A start from the web view's
 * download listener or from Downloads.start creates a task in the TaskStore. The test polls that
 * task until it succeeds or fails, then compares file names, sizes and file contents on disk.
 */
package app.files.browser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import dev.kit.download.Downloads;
import dev.kit.download.TaskStore;
import dev.kit.download.data.model.TaskRequest;
import dev.kit.download.data.model.TaskStatus;
import mark.via.Shell;
import testing.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    /**
     * Returns the first task; the store must hold at least one, or next throws.
     */
    private static TaskRequest only(TaskStore store) {
        return store.getAll().iterator().next();
    }

    @Test
    public void pageDownloadIsWrittenToTheDownloadFolder() throws Exception {
        try (LocalServer server = new LocalServer()) {
            server.pages.put("/files/report.txt", "quarterly numbers");
            Shell shell = Robolectric.buildActivity(Shell.class, new Intent(Intent.ACTION_MAIN)).setup().get();
            shadowOf(shell.webView).getDownloadListener()
                    .onDownloadStart(server.url("/files/report.txt"), "ua", null, "text/plain", 17);
            TaskStore store = Downloads.getStore(shell);
            LocalServer.await(() -> TaskStatus.isSuccessful(only(store).getStatus()));
            TaskRequest task = only(store);
            assertEquals("report.txt", task.getFileName());
            assertEquals("quarterly numbers", new String(Files.readAllBytes(new File(task.getFileUri().getPath()).toPath())));
        }
    }

    @Test
    public void sameFileDownloadedTwiceGetsAFreeName() throws Exception {
        try (LocalServer server = new LocalServer()) {
            server.pages.put("/report.pdf", "pdf");
            Shell shell = Robolectric.buildActivity(Shell.class, new Intent(Intent.ACTION_MAIN)).setup().get();
            TaskStore store = Downloads.getStore(shell);
            for (int i = 0; i < 2; i++) {
                shadowOf(shell.webView).getDownloadListener().onDownloadStart(server.url("/report.pdf"), "ua", null, "application/pdf", 3);
                // Each download is awaited before the next one starts, so the second finds
                // report.pdf taken and is named "report (1).pdf".
                LocalServer.await(() -> store.getAll().stream().allMatch(t -> TaskStatus.isSuccessful(t.getStatus())));
            }
            assertEquals(java.util.List.of("report (1).pdf", "report.pdf"), store.getAll().stream().map(TaskRequest::getFileName).sorted().toList());
            // Whichever task comes first, its file holds the 3 bytes of "pdf".
            assertEquals(3, new File(only(store).getFileUri().getPath()).length());
        }
    }

    @Test
    public void failedDownloadCanBeRestarted() throws Exception {
        try (LocalServer server = new LocalServer()) {
            Shell shell = Robolectric.buildActivity(Shell.class, new Intent(Intent.ACTION_MAIN)).setup().get();
            long id = Downloads.start(shell, server.url("/late.bin"), null, null);
            TaskStore store = Downloads.getStore(shell);
            // Nothing is served at /late.bin yet, so the task ends FAILED.
            LocalServer.await(() -> store.get(id).getStatus() == TaskStatus.FAILED);
            assertEquals(TaskStatus.FAILED, store.get(id).getStatus());
            server.pages.put("/late.bin", "now here");
            // Restart keeps the same id. Once the page is served, the loaded size becomes 8, the
            // length of "now here".
            TaskActions.restart(shell, id);
            LocalServer.await(() -> TaskStatus.isSuccessful(store.get(id).getStatus()));
            assertEquals(8, store.get(id).getLoadedSize());
        }
    }
}
