/*
 * An immutable user-agent entry of id, display name and agent text, made by the constructor or the
 * create factory.
 */
package app.browser.data.model.agent;

/**
 * A user agent in the lists: built-in ones have ids of 0 or below, the user's own positive ids.
 */
public class UserAgent {
    private final int id;
    private final String name;
    private final String value;

    public UserAgent(int id, String name, String value) {
        this.id = id;
        this.name = name;
        this.value = value;
    }

    /**
     * Same as the constructor; the values are not checked.
     */
    public static UserAgent create(int id, String name, String value) {
        return new UserAgent(id, name, value);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
