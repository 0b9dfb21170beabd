/*
 * Builds each service URL by appending a fixed path to the one base address given at construction.
 */
package app.browser.core.endpoints;

/**
 * Endpoints of a server the user names with the "sync_server" setting, with the same URL
 * shapes as ProdEndpoints under the given base address.
 */
public class ServerEndpoints implements ServiceEndpoints {
    private final String base;

    public ServerEndpoints(String base) {
        // One trailing slash is removed so the paths, which all start with '/', join cleanly; a
        // base ending in "//" still keeps one slash.
        this.base = base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
    }

    @Override
    public String getUserUrl() {
        return base + "/api/user?";
    }

    @Override
    public String getTermsUrl() {
        return base + "/docs/terms-of-use.html";
    }

    @Override
    public String getUpdateUrl() {
        return base + "/api/update";
    }

    @Override
    public String getPrivacyUrl() {
        return base + "/docs/privacy-policy.html";
    }

    @Override
    public String getSyncUrl() {
        return base + "/api/sync?";
    }
}
