/*
 * Contract for one deployment's service addresses, each returned as a plain string.
 */
package app.browser.core.endpoints;

public interface ServiceEndpoints {
    String getUserUrl();
    String getTermsUrl();
    String getUpdateUrl();
    String getPrivacyUrl();
    String getSyncUrl();
}
