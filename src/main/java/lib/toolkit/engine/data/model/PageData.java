/*
 * Carries a script's code text along with its required files and {name, url} pairs, all fixed at
 * construction. The lists are kept by reference rather than copied, so a caller's later changes
 * show through the getters.
 */
package lib.toolkit.engine.data.model;

import java.util.List;

/** A script's code and what it pulls in: required files and named resources {name, url}. */
public class PageData {
    private final String text;
    private final List<String> entries;
    private final List<String[]> linkPairs;

    public PageData(String text, List<String> entries, List<String[]> linkPairs) {
        this.text = text;
        this.entries = entries;
        this.linkPairs = linkPairs;
    }

    public String getText() {
        return text;
    }

    public Iterable<String> getEntries() {
        return entries;
    }

    public Iterable<String[]> getLinkPairs() {
        return linkPairs;
    }
}
