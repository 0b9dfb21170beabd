/*
 * Wraps another FolderSource and passes each call and its result through unchanged. A null
 * delegate fails only when a method is called.
 */
package app.storage.folders;

import java.util.List;

public class ForwardingFolderSource implements FolderSource {
    public final FolderSource delegate;

    public ForwardingFolderSource(FolderSource delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean removeFolder(String name) {
        return delegate.removeFolder(name);
    }

    @Override
    public List<FolderEntry> listFolders() {
        return delegate.listFolders();
    }
}
