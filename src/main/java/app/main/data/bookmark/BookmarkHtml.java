/*
 * Reads and writes bookmark files with a regex tokenizer rather than an HTML parser. Reading walks
 * H3, A, DL and /DL tokens in order, keeping a stack of folder ids so each folder and link lands
 * in the folder whose DL encloses it. Writing recurses from the root, putting each level's
 * sub-folders before its links. Both directions close the stream they are given.
 */
package app.main.data.bookmark;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.Deque;

import androidx.core.util.Pair;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.core.data.bookmark.BookmarkFolder;

/**
 * Bookmarks in the browsers' common HTML file format (NETSCAPE-Bookmark-file-1): folders are
 * H3 headings followed by a DL list, bookmarks are A links.
 */
public class BookmarkHtml {
    /**
     * Group 1 is a folder title and groups 2 and 3 are a link's HREF and text; a bare DL or /DL
     * leaves all three null. DOTALL lets titles span lines, and the lazy .*? stops at the first
     * closing tag.
     */
    private static final Pattern TOKEN = Pattern.compile(
            "<H3[^>]*>(.*?)</H3>|<A\\s[^>]*HREF=\"([^\"]*)\"[^>]*>(.*?)</A>|<DL>|</DL>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /** Adds the file's folders and bookmarks under the root; returns the count of bookmarks added. */
    public static int read(BookmarkRepository repository, InputStream input) throws IOException {
        // The whole file is parsed before anything is stored, so a read error adds nothing.
        return repository.importAll(read(input));
    }

    /** The file's folders (parents first, with new ids) and bookmarks. */
    public static Pair<List<BookmarkFolder>, List<BookmarkItem>> read(InputStream input) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try (InputStream in = input) {
            // read returns -1 at the end, which stops the loop; the whole file is held in memory
            // before it is decoded as UTF-8.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        Matcher m = TOKEN.matcher(bytes.toString("UTF-8"));
        Deque<String> folders = new ArrayDeque<>();
        List<BookmarkFolder> folderList = new ArrayList<>();
        List<BookmarkItem> itemList = new ArrayList<>();
        // pending is the id of the folder whose H3 came last, waiting for its DL; started records
        // that the outermost DL, which stands for the root, was seen.
        String pending = null;
        boolean started = false;
        long now = System.currentTimeMillis() / 1000;
        while (m.find()) {
            String token = m.group();
            if (m.group(1) != null) {
                BookmarkFolder folder = BookmarkFolder.create(unescape(m.group(1)), current(folders));
                // Every folder gets a fresh UUID, so importing the same file twice adds a second
                // copy instead of clashing with the first.
                folder.setId(UUID.randomUUID().toString());
                folder.setCreated(now);
                folder.setModified(now);
                folderList.add(folder);
                pending = folder.getId();
            } else if (m.group(2) != null) {
                BookmarkItem item = new BookmarkItem();
                item.setUrl(unescape(m.group(2)));
                item.setTitle(unescape(m.group(3)));
                item.setFolderId(current(folders));
                item.setCreatedTime(now);
                item.setModifiedTime(now);
                itemList.add(item);
            } else if (token.equalsIgnoreCase("<DL>")) {
                // For <DL><H3>Work</H3><DL><A>x</A></DL></DL> the first DL pushes nothing, the
                // root being the empty stack; the H3 makes Work pending and the inner DL pushes
                // it, so x gets Work's id; each /DL then pops.
                if (pending != null) {
                    folders.push(pending);
                } else if (started) {
                    // A DL with no heading before it pushes the current folder again, so its
                    // matching /DL pops a copy and the nesting stays balanced.
                    folders.push(current(folders));
                }
                started = true;
                pending = null;
            } else if (!folders.isEmpty()) {
                folders.pop();
            }
        }
        return Pair.create(folderList, itemList);
    }

    private static String current(Deque<String> folders) {
        return folders.isEmpty() ? "" : folders.peek();
    }

    public static void write(BookmarkRepository repository, OutputStream output) throws IOException {
        write(output, Pair.create(repository.getFolders(), repository.getItems()));
    }

    /** Writes the folders and bookmarks as a bookmarks file; returns the count of bookmarks. */
    public static int write(OutputStream output, Pair<List<BookmarkFolder>, List<BookmarkItem>> data) throws IOException {
        StringBuilder sb = new StringBuilder("<!DOCTYPE NETSCAPE-Bookmark-file-1>\n"
                + "<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\n"
                + "<TITLE>Bookmarks</TITLE>\n<H1>Bookmarks</H1>\n");
        writeFolder(data.first, data.second, "", sb, "");
        try (OutputStream out = output) {
            out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
        }
        return data.second.size();
    }

    private static void writeFolder(List<BookmarkFolder> folders, List<BookmarkItem> items, String id, StringBuilder sb, String indent) {
        sb.append(indent).append("<DL><p>\n");
        for (BookmarkFolder f : folders) {
            // A null parent counts as the root, as the repository stores it.
            if (id.equals(f.getParentId() == null ? "" : f.getParentId())) {
                sb.append(indent).append("    <DT><H3 ADD_DATE=\"").append(f.getCreated()).append("\">")
                        .append(escape(f.getTitle())).append("</H3>\n");
                writeFolder(folders, items, f.getId(), sb, indent + "    ");
            }
        }
        for (BookmarkItem b : items) {
            if (id.equals(b.getFolderId() == null ? "" : b.getFolderId())) {
                sb.append(indent).append("    <DT><A HREF=\"").append(escape(b.getUrl())).append("\" ADD_DATE=\"")
                        .append(b.getCreatedTime()).append("\">").append(escape(b.getTitle())).append("</A>\n");
            }
        }
        sb.append(indent).append("</DL><p>\n");
    }

    private static String escape(String s) {
        // & is replaced first so the entities added after it are not escaped twice: "a<b" becomes
        // "a&lt;b", not "a&amp;lt;b".
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String unescape(String s) {
        // &amp; is undone last so text escaped as "&amp;lt;" comes back as "&lt;" rather than "<".
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
    }
}
