/*
 * Stores folders and bookmarks in two SQLite tables and hands them out as BookmarkFolder and
 * BookmarkItem objects. Every read goes through queryFolders or queryItems, which take columns by
 * position, so those getters depend on the column order in onCreate. Inserts give a missing id a
 * random UUID and place the row after its siblings by sort_order. A null parent or folder id is
 * stored as "", the virtual root, which has no row of its own.
 */
package app.main.data.bookmark;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.core.data.bookmark.BookmarkFolder;
import mark.via.BrowserApp;

/**
 * The bookmarks store: folders and bookmarks in SQLite. The root folder is virtual (id "").
 * Lists come in the user's sort order: 0 order ascending, 1 order descending, 2 title.
 */
public class BookmarkRepository extends SQLiteOpenHelper {
    /**
     * Shared instance, replaced whenever BrowserApp.getInstance() returns a different object from
     * the one it was built with.
     */
    private static BookmarkRepository instance;

    private final Context app;

    public BookmarkRepository(Context context) {
        // Schema version 1; the tables are made by onCreate on first open.
        super(context, "bookmarks.db", null, 1);
        app = context;
    }

    public static synchronized BookmarkRepository getInstance() {
        if (instance == null || instance.app != BrowserApp.getInstance()) {
            instance = new BookmarkRepository(BrowserApp.getInstance());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // parent_id and folder_id are NOT NULL with default '', so the root's children are found
        // with "= ''" rather than IS NULL.
        db.execSQL("CREATE TABLE folders (id TEXT PRIMARY KEY, title TEXT, parent_id TEXT NOT NULL DEFAULT '', sort_order INTEGER, created INTEGER, modified INTEGER)");
        db.execSQL("CREATE TABLE bookmarks (id TEXT PRIMARY KEY, title TEXT, url TEXT, folder_id TEXT NOT NULL DEFAULT '', sort_order INTEGER, created INTEGER, modified INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static String orderBy(int sortOrder) {
        // Any value other than 1 or 2 falls back to ascending sort_order; LOCALIZED is Android's
        // collation for the current locale.
        return sortOrder == 1 ? "sort_order DESC" : sortOrder == 2 ? "title COLLATE LOCALIZED" : "sort_order";
    }

    private static String nonNull(String id) {
        return id == null ? "" : id;
    }

    private List<BookmarkFolder> queryFolders(String where, String[] args, int sortOrder) {
        List<BookmarkFolder> list = new ArrayList<>();
        // A null column list selects every column, so indexes 0 to 5 follow the CREATE TABLE order
        // id, title, parent_id, sort_order, created, modified.
        try (Cursor c = getReadableDatabase().query("folders", null, where, args, null, null, orderBy(sortOrder))) {
            while (c.moveToNext()) {
                BookmarkFolder f = new BookmarkFolder();
                f.setId(c.getString(0));
                f.setTitle(c.getString(1));
                f.setParentId(c.getString(2));
                f.setOrder(c.getInt(3));
                f.setCreated(c.getLong(4));
                f.setModified(c.getLong(5));
                list.add(f);
            }
        }
        return list;
    }

    private List<BookmarkItem> queryItems(String where, String[] args, int sortOrder) {
        List<BookmarkItem> list = new ArrayList<>();
        // As for folders, indexes 0 to 6 follow id, title, url, folder_id, sort_order, created,
        // modified.
        try (Cursor c = getReadableDatabase().query("bookmarks", null, where, args, null, null, orderBy(sortOrder))) {
            while (c.moveToNext()) {
                BookmarkItem b = new BookmarkItem();
                b.setId(c.getString(0));
                b.setTitle(c.getString(1));
                b.setUrl(c.getString(2));
                b.setFolderId(c.getString(3));
                b.setOrder(c.getInt(4));
                b.setCreatedTime(c.getLong(5));
                b.setModifiedTime(c.getLong(6));
                list.add(b);
            }
        }
        return list;
    }

    /** The folder with the id; the root for "", null for null or an unknown id. */
    public BookmarkFolder getFolder(String id) {
        if (id == null) {
            return null;
        }
        if (id.isEmpty()) {
            // The root comes from BookmarkFolder.root() without a query.
            return BookmarkFolder.root();
        }
        List<BookmarkFolder> list = queryFolders("id = ?", new String[]{id}, 0);
        return list.isEmpty() ? null : list.get(0);
    }

    public BookmarkFolder findFolder(String id) {
        return getFolder(id);
    }

    public List<BookmarkFolder> getFolders() {
        // Folders of every level in one list; sort_order counts within each parent, so parents are
        // interleaved.
        return queryFolders(null, null, 0);
    }

    public List<BookmarkItem> getItems() {
        return queryItems(null, null, 0);
    }

    /** Adds the folders (parents first) and bookmarks; returns the count of bookmarks added. */
    public int importAll(androidx.core.util.Pair<List<BookmarkFolder>, List<BookmarkItem>> data) {
        // Folders are added before bookmarks and in list order; failed folder inserts are not
        // reported, and only bookmarks that insert are counted.
        for (BookmarkFolder folder : data.first) {
            insertFolder(folder);
        }
        int count = 0;
        for (BookmarkItem item : data.second) {
            if (insertItem(item)) {
                count++;
            }
        }
        return count;
    }

    public List<BookmarkFolder> listFolders(String parentId) {
        return listFolders(parentId, 0);
    }

    public List<BookmarkFolder> listFolders(String parentId, int sortOrder) {
        return queryFolders("parent_id = ?", new String[]{nonNull(parentId)}, sortOrder);
    }

    public List<BookmarkItem> listItems(String folderId) {
        return listItems(folderId, 0);
    }

    public List<BookmarkItem> listItems(String folderId, int sortOrder) {
        return queryItems("folder_id = ?", new String[]{nonNull(folderId)}, sortOrder);
    }

    /** Folders whose title holds the text; a non-empty parent limits them to its children. */
    public List<BookmarkFolder> searchFolders(String text, String parentId, int sortOrder) {
        String like = "%" + text + "%";
        // An empty or null parent searches folders at every level, not only the root's children.
        if (parentId == null || parentId.isEmpty()) {
            return queryFolders("title LIKE ?", new String[]{like}, sortOrder);
        }
        return queryFolders("title LIKE ? AND parent_id = ?", new String[]{like, parentId}, sortOrder);
    }

    /** Bookmarks whose title or URL holds the text. */
    public List<BookmarkItem> searchItems(String text, int sortOrder) {
        String like = "%" + text + "%";
        // SQLite's LIKE ignores ASCII case, and % or _ in the text act as wildcards.
        return queryItems("title LIKE ? OR url LIKE ?", new String[]{like, like}, sortOrder);
    }

    public BookmarkItem getItem(String id) {
        if (id == null) {
            return null;
        }
        List<BookmarkItem> list = queryItems("id = ?", new String[]{id}, 0);
        return list.isEmpty() ? null : list.get(0);
    }

    public BookmarkItem getItemByUrl(String url) {
        if (url == null) {
            return null;
        }
        // With several bookmarks on one URL, the one with the lowest sort_order is returned,
        // whichever folder holds it.
        List<BookmarkItem> list = queryItems("url = ?", new String[]{url}, 0);
        return list.isEmpty() ? null : list.get(0);
    }

    private int nextOrder(String table, String column, String parentId) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT MAX(sort_order) FROM " + table + " WHERE " + column + " = ?",
                new String[]{nonNull(parentId)})) {
            // MAX over no rows gives one NULL row, hence the isNull check: an empty folder yields
            // 0, and orders 0, 1 and 4 yield 5.
            return c.moveToFirst() && !c.isNull(0) ? c.getInt(0) + 1 : 0;
        }
    }

    /**
     * The values leave out the id so updates can reuse them; inserts add it separately.
     */
    private static ContentValues folderValues(BookmarkFolder f) {
        ContentValues v = new ContentValues();
        v.put("title", f.getTitle());
        v.put("parent_id", nonNull(f.getParentId()));
        v.put("sort_order", f.getOrder());
        v.put("created", f.getCreated());
        v.put("modified", f.getModified());
        return v;
    }

    private static ContentValues itemValues(BookmarkItem b) {
        ContentValues v = new ContentValues();
        v.put("title", b.getTitle());
        v.put("url", b.getUrl());
        v.put("folder_id", nonNull(b.getFolderId()));
        v.put("sort_order", b.getOrder());
        v.put("created", b.getCreatedTime());
        v.put("modified", b.getModifiedTime());
        return v;
    }

    /** Adds the folder at the end of its parent; a folder without id gets a new one. */
    public boolean insertFolder(BookmarkFolder folder) {
        if (folder.getId() == null || folder.getId().isEmpty()) {
            folder.setId(UUID.randomUUID().toString());
        }
        // Any order already on the folder is replaced, so an inserted folder always goes last
        // among its siblings.
        folder.setOrder(nextOrder("folders", "parent_id", folder.getParentId()));
        ContentValues v = folderValues(folder);
        v.put("id", folder.getId());
        // insert returns -1 on failure, such as an id already in the table.
        return getWritableDatabase().insert("folders", null, v) != -1;
    }

    public boolean saveFolder(BookmarkFolder folder) {
        return insertFolder(folder);
    }

    public boolean updateFolder(String id, BookmarkFolder folder) {
        // Rewrites every column but id from the object, its order and parent included; returns
        // whether a row matched.
        return getWritableDatabase().update("folders", folderValues(folder), "id = ?", new String[]{id}) > 0;
    }

    /** Adds the bookmark at the end of its folder; a bookmark without id gets a new one. */
    public boolean insertItem(BookmarkItem item) {
        if (item.getId() == null || item.getId().isEmpty()) {
            item.setId(UUID.randomUUID().toString());
        }
        // As for folders, the bookmark goes after the folder's last bookmark.
        item.setOrder(nextOrder("bookmarks", "folder_id", item.getFolderId()));
        ContentValues v = itemValues(item);
        v.put("id", item.getId());
        return getWritableDatabase().insert("bookmarks", null, v) != -1;
    }

    public boolean updateItem(String id, BookmarkItem item) {
        // The object's own order is written back, so a bookmark moved to another folder keeps the
        // number it had.
        return getWritableDatabase().update("bookmarks", itemValues(item), "id = ?", new String[]{id}) > 0;
    }

    public Boolean deleteItem(String id) {
        return getWritableDatabase().delete("bookmarks", "id = ?", new String[]{id}) > 0;
    }

    /** Deletes the folder with its bookmarks and sub-folders. */
    public boolean deleteFolder(String id) {
        // Depth first: sub-folders go before this folder's bookmarks and row, so nothing is left
        // under a deleted parent.
        for (BookmarkFolder child : listFolders(id)) {
            deleteFolder(child.getId());
        }
        SQLiteDatabase db = getWritableDatabase();
        db.delete("bookmarks", "folder_id = ?", new String[]{id});
        // The result tells only whether this folder's own row existed; for "" every top-level
        // folder and root bookmark is deleted and false is returned.
        return db.delete("folders", "id = ?", new String[]{id}) > 0;
    }

    public void setFolderOrder(String id, int order) {
        ContentValues v = new ContentValues();
        v.put("sort_order", order);
        // Only sort_order changes; an id with no row changes nothing and reports nothing.
        getWritableDatabase().update("folders", v, "id = ?", new String[]{id});
    }

    public void setItemOrder(String id, int order) {
        ContentValues v = new ContentValues();
        v.put("sort_order", order);
        getWritableDatabase().update("bookmarks", v, "id = ?", new String[]{id});
    }
}
