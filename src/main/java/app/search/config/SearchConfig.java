/*
 * Two getters returning engine codes.
 */
package app.search.config;

/**
 * The codes of the chosen search engines.
 */
public interface SearchConfig {
    String getActiveCode();

    String getDefaultCode();
}
