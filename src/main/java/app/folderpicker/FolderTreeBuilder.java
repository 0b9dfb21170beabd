package app.folderpicker;

import app.core.SettingsProvider;
import app.core.ui.util.TitleUtils;
import app.core.data.bookmark.BookmarkFolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Flattens the folder list into depth-first display order beneath a synthetic root entry.
 */
public class FolderTreeBuilder {
	
	/**
	 * Builds a flat list of folder items, starting with the root,
	 * ordered to show the tree structure.
	 *
	 * @param folders List of all folders to build the tree from; folders placed in the tree are removed from it.
	 * @param currentFolderId ID of the folder to mark as selected.
	 * @return List of items, each representing one folder
	 * in the tree, ordered to show the tree structure.
	 */
	public static List<BookmarkListItem> buildTree(List<BookmarkFolder> folders, String currentFolderId) {
		List<BookmarkListItem> list = new ArrayList<>();
		// Index of the next list entry whose children have not been inserted yet.
		int cursor = 0;
		
		list.add(new BookmarkListItem(
				BookmarkFolder.root(), 0, BookmarkFolder.isRoot(currentFolderId)));
		// With no folders, only the root entry is returned.
		if (folders == null || folders.isEmpty()) {
			return list;
		}
		
		// Sort the folders in the configured order
		Collections.sort(folders, (folder1, folder2) -> {
            // Get the sort order
            int sortOrder = SettingsProvider.getSettings().getSortOrder();
            // The setting is read on every comparison; 1 sorts by order descending, 2 by title
            // when both titles are present, anything else by order ascending.
            if (sortOrder == 1) {
                // Compare by order property, descending
                return Integer.compare(folder2.getOrder(), folder1.getOrder());
            } else if (sortOrder == 2
                    && folder1.getTitle() != null && folder2.getTitle() != null) {
                // Compare by title
                return TitleUtils.compare(folder1.getTitle(), folder2.getTitle());
            }

            // Compare by order property by default
            return Integer.compare(folder1.getOrder(), folder2.getOrder());
        });
		
		// Insert the sub folders after each parent, until every item in the list has been visited
		while (cursor < list.size()) {
			// The cursor already points just after this parent, which is where its children go.
			BookmarkListItem parent = list.get(cursor++);
			
			// Traverse the folders from bottom to top
			for (int i = folders.size() - 1; i >= 0; i--) {
				BookmarkFolder folder = folders.get(i);
				
				// Check whether this folder is a direct child of the parent
				if (parent.getFolder().getId().equals(folder.getParentId())) {
					// Add the item right after the parent
					list.add(cursor, new BookmarkListItem(folder, parent.getDepth() + 1, folder.getId().equals(currentFolderId)));
					
					// Remove the folder from the source list
					folders.remove(i);
				}
			}
		}
		
		// Folders whose parent never appears in the tree stay in the source list and are left out
		// of the result.
		return list;
	}
}
