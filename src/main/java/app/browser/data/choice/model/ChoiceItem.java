/*
 * An immutable triple of id, shown title and value, made only through the of factory since the
 * constructor is private.
 */
package app.browser.data.choice.model;

/**
 * One entry of a choice list: an id, the title shown, and its value.
 */
public class ChoiceItem {
    private final int id;
    private final String title;
    private final String value;

    private ChoiceItem(int id, String title, String value) {
        this.id = id;
        this.title = title;
        this.value = value;
    }

    /**
     * No checks: a null title or value is kept as given.
     */
    public static ChoiceItem of(int id, String title, String value) {
        return new ChoiceItem(id, title, value);
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }
}
