/*
 * Holds one filter list's source URL, local file path, title, enabled flag and rule count.
 * AdblockManager saves these fields as JSON and rebuilds instances from it. The FileItem methods
 * give a list screen the name, count and detail line.
 */
package lib.base.adblock.model;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

import core.kit.data.model.FileItem;

/**
 * A filter list: where it is downloaded from, the file it is kept in, and whether it is used.
 * Two subscriptions are the same list when their URLs match, ignoring case.
 */
public class Subscription implements FileItem {
    private String url;
    private String path;
    private String title;
    /**
     * The no-argument constructor leaves it true; the full constructor takes the value it is
     * given.
     */
    private boolean enabled = true;
    /**
     * The number of rules parsed from the file, set after loading or downloading; zero until then.
     */
    private int count;

    public Subscription() {
    }

    public Subscription(String title, String url, String path, boolean enabled) {
        this.title = title;
        this.url = url;
        this.path = path;
        this.enabled = enabled;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public String getName() {
        return title;
    }

    @Override
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /** The state mark and the date the list file was last written, if it was. */
    @Override
    public String getDetail() {
        File file = path == null ? null : new File(path);
        String date = file != null && file.exists() ? DateFormat.getDateInstance(DateFormat.SHORT).format(new Date(file.lastModified())) : "";
        // For example, an enabled list whose file exists gives a check mark, a space and the short
        // date, while a list not yet downloaded gives only its mark and a space.
        return (enabled ? "\u2713 " : "\u2717 ") + date;
    }

    @Override
    public boolean equals(Object o) {
        // Only URLs are compared, so the same list under another title or path counts as equal; a
        // null URL never compares equal.
        return o instanceof Subscription && url != null && url.equalsIgnoreCase(((Subscription) o).url);
    }

    @Override
    public int hashCode() {
        // Lowercasing gives URLs that differ only in case, which equals treats as the same, the
        // same hash.
        return url == null ? 0 : url.toLowerCase().hashCode();
    }
}
