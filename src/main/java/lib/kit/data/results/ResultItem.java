/*
 * Defines the one accessor, a URL, that result rows must provide.
 */
package lib.kit.data.results;

/**
 * A row of a result list: something with a URL.
 */
public interface ResultItem {

    String getUrl();
}
