/*
 * Row data for a list file; implementers supply each shown value, with getCount giving the entry
 * total.
 */
package core.kit.data.model;

/**
 * A list file shown as a row: its name (or URL), where it lives, how many entries it holds.
 */
public interface FileItem {
    String getName();

    String getUrl();

    String getPath();

    int getCount();

    String getDetail();
}
