/*
 * Looks up a bookmark by id, asks FaviconUtils for the icon of its URL and returns that Uri's
 * path. An unknown id or a missing icon gives null.
 */
package app.core.ui.util;

import android.content.Context;
import android.net.Uri;

import app.core.SettingsProvider;
import app.main.data.bookmark.BookmarkItem;
import app.url.util.FaviconUtils;

/**
 * The image files kept for bookmarks.
 */
public class ImagePathUtils {

    /** The saved icon file of a bookmark (its site's favicon), or null when none is saved. */
    public static String getIconPath(Context context, String bookmarkId) {
        BookmarkItem item = SettingsProvider.getBookmarkRepository().getItem(bookmarkId);
        Uri icon = item == null ? null : FaviconUtils.getFaviconUri(context, item.getUrl());
        return icon == null ? null : icon.getPath();
    }
}
