/*
 * Lists and deletes the subdirectories of one root directory on the local file system. listFolders
 * and removeFolder pass straight to scanFolders and deleteFolder. deleteFolder turns a name into
 * an absolute path under rootPath through resolvePath, and deleteRecursive then removes it depth
 * first. The root path is fixed at construction; a null or empty root makes listing return an
 * empty list and deletion return false.
 */
package app.storage.folders;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileFolderSource implements FolderSource {
    public final String rootPath;

    public FileFolderSource(String rootPath) {
        this.rootPath = rootPath;
    }

    @Override
    public boolean removeFolder(String name) {
        return deleteFolder(name);
    }

    @Override
    public List<FolderEntry> listFolders() {
        return scanFolders();
    }

    /**
     * Deletes children before their directory, because a directory that still has entries can't be
     * deleted. It returns false at the first child that fails and leaves the rest in place. A null
     * or missing file counts as already gone and returns true.
     */
    public final boolean deleteRecursive(File file) {
        if (file != null && file.exists()) {
            if (file.isDirectory()) {
                String[] children = file.list();
                if (children != null && children.length > 0) {
                    for (String child : children) {
                        if (!deleteRecursive(new File(file, child))) {
                            return false;
                        }
                    }
                }
            }
            return file.delete();
        }
        return true;
    }

    public final boolean deleteFolder(String name) {
        String path = resolvePath(name);
        if (path == null) {
            return false;
        }
        return deleteRecursive(new File(path));
    }

    public final String resolvePath(String name) {
        String root = rootPath;
        // A null or empty root or name gives null, which deleteFolder reports as false without
        // touching the disk.
        if (root == null || root.isEmpty() || name == null || name.isEmpty()) {
            return null;
        }
        return new File(rootPath, name).getAbsolutePath();
    }

    public final List<FolderEntry> scanFolders() {
        ArrayList<FolderEntry> entries = new ArrayList<>();
        String root = rootPath;
        if (root == null || root.isEmpty()) {
            return entries;
        }
        File rootDir = new File(rootPath);
        if (!rootDir.exists()) {
            return entries;
        }
        File[] files = rootDir.listFiles();
        // listFiles returns null when the root is not a directory or can't be read, so the empty
        // list is returned then too.
        if (files == null) {
            return entries;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                entries.add(new FolderEntry(file.getName(), file.getName(), file.lastModified()));
            }
        }
        // Newest first
        Collections.sort(entries, (a, b) -> {
            // Compares instead of subtracting the long timestamps, so large gaps can't overflow an
            // int result; for example, timestamps 100 and 200 sort as 200 first.
            if (a.getTimestamp() == b.getTimestamp()) {
                return 0;
            }
            return a.getTimestamp() > b.getTimestamp() ? -1 : 1;
        });
        return entries;
    }
}
