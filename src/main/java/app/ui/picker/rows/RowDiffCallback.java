/*
 * Diff rules for lists that mix FileItem rows with other items. Rows of different classes never
 * match, FileItem rows count as the same item when their URLs are equal, and every other type
 * falls back to ListDiffCallback.
 */
package app.ui.picker.rows;

import core.kit.data.model.FileItem;
import core.kit.ui.items.ListDiffCallback;
import java.util.Objects;

import java.util.List;

public class RowDiffCallback extends ListDiffCallback {

	public RowDiffCallback(List<?> oldList, List<?> newList) {
		super(oldList, newList);
	}

	@Override
	public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
		Object old_item = oldList.get(oldItemPosition);
		Object new_item = newList.get(newItemPosition);
		if (old_item.getClass() != new_item.getClass()) {
			return false;
		}
		// Reporting FileItem contents as always changed makes DiffUtil rebind every matched file
		// row, so their size and count text are refreshed on each update.
		if (old_item instanceof FileItem) {
			return false;
		}
		return super.areContentsTheSame(oldItemPosition, newItemPosition);
	}

	@Override
	public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
		Object old_item = oldList.get(oldItemPosition);
		Object new_item = newList.get(newItemPosition);
		if (old_item.getClass() != new_item.getClass()) {
			return false;
		}
		if (old_item instanceof FileItem) {
			// Objects.equals lets two null URLs count as the same item.
			return Objects.equals(((FileItem) old_item).getUrl(), ((FileItem) new_item).getUrl());
		}
		return super.areItemsTheSame(oldItemPosition, newItemPosition);
	}
}
