package app.search.model;

/**
 * A search engine in the lists: built-in ones have negative ids, user ones positive ids and type 2.
 */
public class SearchEntry {
    private final int id;
    private final String name;
    private final String url;
    private final int type;

    public SearchEntry(int id, String name, String url, int type) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.type = type;
    }

    public static SearchEntry create(int id, String name) {
        return new SearchEntry(id, name, null, 1);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public int getType() {
        return type;
    }
}
