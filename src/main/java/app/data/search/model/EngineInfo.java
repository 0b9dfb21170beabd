/*
 * Immutable row value for listing an engine. Every field is fixed at construction, so changing an
 * engine means creating a new EngineInfo.
 */
package app.data.search.model;

/**
 * A search engine as the settings screens list it: id, name and URL template (built-in engines
 * have negative ids and no template).
 */
public class EngineInfo {
    private final int id;
    private final String name;
    private final String url;

    public EngineInfo(int id, String name, String url) {
        this.id = id;
        this.name = name;
        this.url = url;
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
}
