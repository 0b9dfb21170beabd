package app.main.data.bookmark;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.core.data.bookmark.BookmarkFolder;

/**
 * Bookmarks in the browsers' common HTML file format (NETSCAPE-Bookmark-file-1): folders are
 * H3 headings followed by a DL list, bookmarks are A links.
 */
public class BookmarkHtml {
    private static final Pattern TOKEN = Pattern.compile(
            "<H3[^>]*>(.*?)</H3>|<A\\s[^>]*HREF=\"([^\"]*)\"[^>]*>(.*?)</A>|<DL>|</DL>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /** Adds the file's folders and bookmarks under the root; returns the count of bookmarks added. */
    public static int read(BookmarkRepository repository, InputStream input) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try (InputStream in = input) {
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        Matcher m = TOKEN.matcher(bytes.toString("UTF-8"));
        Deque<String> folders = new ArrayDeque<>();
        String pending = null;
        boolean started = false;
        int count = 0;
        long now = System.currentTimeMillis() / 1000;
        while (m.find()) {
            String token = m.group();
            if (m.group(1) != null) {
                BookmarkFolder folder = BookmarkFolder.create(unescape(m.group(1)), current(folders));
                folder.setCreated(now);
                folder.setModified(now);
                repository.insertFolder(folder);
                pending = folder.getId();
            } else if (m.group(2) != null) {
                BookmarkItem item = new BookmarkItem();
                item.setUrl(unescape(m.group(2)));
                item.setTitle(unescape(m.group(3)));
                item.setFolderId(current(folders));
                item.setCreatedTime(now);
                item.setModifiedTime(now);
                if (repository.insertItem(item)) {
                    count++;
                }
            } else if (token.equalsIgnoreCase("<DL>")) {
                if (pending != null) {
                    folders.push(pending);
                } else if (started) {
                    folders.push(current(folders));
                }
                started = true;
                pending = null;
            } else if (!folders.isEmpty()) {
                folders.pop();
            }
        }
        return count;
    }

    private static String current(Deque<String> folders) {
        return folders.isEmpty() ? "" : folders.peek();
    }

    public static void write(BookmarkRepository repository, OutputStream output) throws IOException {
        StringBuilder sb = new StringBuilder("<!DOCTYPE NETSCAPE-Bookmark-file-1>\n"
                + "<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\n"
                + "<TITLE>Bookmarks</TITLE>\n<H1>Bookmarks</H1>\n");
        writeFolder(repository, "", sb, "");
        try (OutputStream out = output) {
            out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void writeFolder(BookmarkRepository repository, String id, StringBuilder sb, String indent) {
        sb.append(indent).append("<DL><p>\n");
        for (BookmarkFolder f : repository.listFolders(id)) {
            sb.append(indent).append("    <DT><H3 ADD_DATE=\"").append(f.getCreated()).append("\">")
                    .append(escape(f.getTitle())).append("</H3>\n");
            writeFolder(repository, f.getId(), sb, indent + "    ");
        }
        for (BookmarkItem b : repository.listItems(id)) {
            sb.append(indent).append("    <DT><A HREF=\"").append(escape(b.getUrl())).append("\" ADD_DATE=\"")
                    .append(b.getCreatedTime()).append("\">").append(escape(b.getTitle())).append("</A>\n");
        }
        sb.append(indent).append("</DL><p>\n");
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
    }
}
