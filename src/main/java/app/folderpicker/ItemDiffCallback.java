package app.folderpicker;

import b.l.e.g_2;

import lib.common.base.ObjectHelper;

import java.util.List;

/**
 * Diff callback comparing two mixed lists of tree items and option rows; both lists must hold no
 * null elements, since every check dereferences them.
 */
public class ItemDiffCallback extends g_2.b_2 {
	public final List<?> oldList, newList;
	
	
	public ItemDiffCallback(List<?> oldList, List<?> newList) {
		this.oldList = oldList;
		this.newList = newList;
	}
	
	
	@Override
	public int e() { return oldList.size(); }
	@Override
	public int d() { return newList.size(); }
	
	@Override
	public boolean a(int oldPos, int newPos) {
		return oldList.get(oldPos).equals(newList.get(newPos));
	}
	
	@Override
	public boolean b(int oldPos, int newPos) {
		Object obj1 = oldList.get(oldPos);
		Object obj2 = newList.get(newPos);
		// Items of different classes are never the same content, which also guards the cast below.
		if (obj1.getClass() != obj2.getClass()) {
			return false;
		}
		// Tree items count as unchanged when they wrap the same folder id, even if depth or
		// selection differ.
		if (obj1 instanceof BookmarkListItem) {
			return ObjectHelper.equal(((BookmarkListItem) obj1).getFolder().getId(), ((BookmarkListItem) obj2).getFolder().getId());
		}
		return obj1.equals(obj2);
	}
	
	@Override
	public Object c(int oldPos, int newPos) {
		Object obj1 = oldList.get(oldPos);
		Object obj2 = newList.get(newPos);
		if (obj1.getClass() != obj2.getClass()) {
			return null;
		}
		
		// Any non-null payload asks for a partial rebind of a same-class item instead of a full
		// replace.
		return new Object();
	}
}
