/*
 * Binds FileItem rows into a FileRowView that shows a name, a line with count and size, and a
 * detail line, using the click wiring from ClickableRowAdapter.
 */
package app.ui.picker.rows;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import core.kit.data.model.FileItem;
import core.kit.ui.holder.ViewHolder;
import core.kit.ui.items.FileRowView;

import app.browser.common.util.FileUtils;
import android.text.format.Formatter;

import via.mod.R;

public class FileRowAdapter extends ClickableRowAdapter<FileItem> {

	@Override
	public void onBindViewHolder(ViewHolder holder, FileItem item) {
		super.bindListeners(holder, item);
		Context context = holder.getContext();
		TextView titleView = (TextView) holder.getView(FileRowView.titleId);
		// A middle ellipsis keeps both the start and the end of a long name visible.
		titleView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		String name = item.getName();
		if (name == null || name.isEmpty()) {
			name = item.getUrl();
			int i = name.indexOf("://");
			if (i >= 0) {
				name = name.substring(i + 3);
			}
		}
		holder.setText(FileRowView.titleId, name);
		// The size is looked up from the item's path on every bind.
		long size = FileUtils.sizeOf(item.getPath());
		String count = context.getResources().getQuantityString(R.plurals.a, item.getCount(), item.getCount());
		// A size of 0 uses a separate string instead of a formatted size.
		String size_text = size == 0 ? context.getString(R.string.iw) : context.getString(R.string.x6, Formatter.formatFileSize(context, size));
		holder.setText(FileRowView.subtitleId, context.getString(R.string.i4, count, size_text));
		holder.setText(FileRowView.detailId, item.getDetail());
	}

	@Override
	public ViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
		RelativeLayout view = new FileRowView(context);
		view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		return new ViewHolder(view);
	}
}
