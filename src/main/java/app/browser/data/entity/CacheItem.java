/*
 * An immutable record of one saved page: its id, name, file path, MIME type and save time in
 * milliseconds, with helpers for its file Uri and its list grouping.
 */
package app.browser.data.entity;

import android.net.Uri;

import java.io.File;

/** A saved page: a web archive (.mht) or a PDF kept in the app's storage. */
public class CacheItem {
    private final long id;
    private final String name;
    private final String filePath;
    private final String mimeType;
    private final long date;

    public CacheItem(long id, String name, String filePath, String mimeType, long date) {
        this.id = id;
        this.name = name;
        this.filePath = filePath;
        this.mimeType = mimeType;
        this.date = date;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getDate() {
        return date;
    }

    public boolean isPdf() {
        // Exact match only; a null type is not a PDF.
        return "application/pdf".equals(mimeType);
    }

    /** The list section of the item: the day it was saved. */
    public long getSection() {
        // Whole days since the epoch in UTC: 172,800,000 ms gives 2, so items from one UTC day
        // share a section.
        return date / 86_400_000L;
    }

    public Uri getUri() {
        return Uri.fromFile(new File(filePath));
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getFilePath() {
        return filePath;
    }
}
