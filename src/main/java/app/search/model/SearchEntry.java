/*
 * Adds a type number to EngineInfo; create() builds an entry with no URL and type 1.
 */
package app.search.model;

import app.data.search.model.EngineInfo;

/**
 * A search engine in the lists: built-in ones have negative ids, user ones positive ids and type 2.
 */
public class SearchEntry extends EngineInfo {
    /**
     * Fixed at construction.
     */
    private final int type;

    public SearchEntry(int id, String name, String url, int type) {
        super(id, name, url);
        this.type = type;
    }

    public static SearchEntry create(int id, String name) {
        return new SearchEntry(id, name, null, 1);
    }

    public int getType() {
        return type;
    }
}
