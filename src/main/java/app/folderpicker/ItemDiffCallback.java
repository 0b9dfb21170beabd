/*
 * A DiffUtil callback that compares two lists of mixed row objects. Rows of different classes
 * never match, BookmarkListItem rows match by folder id, and others by equals. A non-null change
 * payload for same-class rows lets DefaultItemAnimator rebind in place instead of cross-fading.
 */
package app.folderpicker;

import androidx.recyclerview.widget.DiffUtil;

import lib.base.ObjectHelper;

import java.util.List;

public class ItemDiffCallback extends DiffUtil.Callback {
	public final List<?> oldList, newList;
	
	
	public ItemDiffCallback(List<?> oldList, List<?> newList) {
		this.oldList = oldList;
		this.newList = newList;
	}
	
	
	@Override
	public int getOldListSize() { return oldList.size(); }
	@Override
	public int getNewListSize() { return newList.size(); }
	
	@Override
	public boolean areContentsTheSame(int oldPos, int newPos) {
		return oldList.get(oldPos).equals(newList.get(newPos));
	}
	
	@Override
	public boolean areItemsTheSame(int oldPos, int newPos) {
		Object obj1 = oldList.get(oldPos);
		Object obj2 = newList.get(newPos);
		if (obj1.getClass() != obj2.getClass()) {
			return false;
		}
		if (obj1 instanceof BookmarkListItem) {
			// This assumes every BookmarkListItem here has a folder.
			return ObjectHelper.equal(((BookmarkListItem) obj1).getFolder().getId(), ((BookmarkListItem) obj2).getFolder().getId());
		}
		return obj1.equals(obj2);
	}
	
	@Override
	public Object getChangePayload(int oldPos, int newPos) {
		Object obj1 = oldList.get(oldPos);
		Object obj2 = newList.get(newPos);
		if (obj1.getClass() != obj2.getClass()) {
			return null;
		}
		
		// Any non-null payload marks the change as partial.
		return new Object();
	}
}
