/*
 * Two-operation contract for listing folders and removing one by name.
 */
package app.storage.folders;

import java.util.List;

public interface FolderSource {
    boolean removeFolder(String name);

    List<FolderEntry> listFolders();
}
