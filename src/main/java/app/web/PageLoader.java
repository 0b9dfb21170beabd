/*
 * Builds a page loader for each TabHost and loads a Page through it.
 */
package app.web;

public interface PageLoader {

    public interface Factory {
        PageLoader create(TabHost tabHost);
    }

    void load(Page page);

}
