/*
 * Checks that FileFolderSource lists only the subdirectories of its root, newest modified first,
 * and deletes a whole folder tree by name. The source is reached through ForwardingFolderSource.
 * The second test shows that an empty or null root, or an empty name, lists nothing and deletes
 * nothing.
 */
package app.storage.folders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

public class FileFolderSourceTest {

    @Test
    public void listsSubfoldersNewestFirstAndRemovesWholeTrees() throws Exception {
        File root = Files.createTempDirectory("folders").toFile();
        File old = new File(root, "old");
        File fresh = new File(root, "fresh");
        // The root holds two folders and one plain file. The file must not be listed as a folder.
        assertTrue(new File(fresh, "sub").mkdirs() && old.mkdir() && new File(root, "plain.txt").createNewFile());
        assertTrue(new File(fresh, "sub/page.html").createNewFile());
        // The times are set after the files are created, because creating sub/page.html would
        // otherwise change fresh's modified time. Fresh (2,000,000 ms) is therefore newer than old
        // (1,000,000 ms) and listed first.
        old.setLastModified(1_000_000L);
        fresh.setLastModified(2_000_000L);
        FolderSource source = new ForwardingFolderSource(new FileFolderSource(root.getPath()));

        List<FolderEntry> folders = source.listFolders();
        assertEquals(2, folders.size());
        assertEquals("fresh", folders.get(0).name);
        assertEquals("old", folders.get(1).name);

        // Fresh still holds sub/page.html, so removing it works only if the folder is deleted
        // recursively.
        assertTrue(source.removeFolder("fresh"));
        assertFalse(fresh.exists());
        assertEquals(1, source.listFolders().size());
    }

    @Test
    public void emptyRootOrNameTouchesNothing() {
        assertTrue(new FileFolderSource("").listFolders().isEmpty());
        assertFalse(new FileFolderSource(null).removeFolder("x"));
        // An empty name returns false even though the root exists.
        assertFalse(new FileFolderSource("/tmp").removeFolder(""));
    }
}
