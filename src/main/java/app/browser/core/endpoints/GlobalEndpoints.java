/*
 * Supplies fixed service addresses for one deployment through ServiceEndpoints. The user and sync
 * addresses end in '?' so a query string can follow directly. The update address has none, and the
 * terms and privacy pages sit on the documentation host.
 */
package app.browser.core.endpoints;

public class GlobalEndpoints implements ServiceEndpoints {
    @Override
    public String getUserUrl() {
        return "https://us.app.vendor.example/api/user?";
    }

    @Override
    public String getTermsUrl() {
        return "https://vendor.example/en/docs/terms-of-use.html";
    }

    @Override
    public String getUpdateUrl() {
        return "https://us.app.vendor.example/api/update";
    }

    @Override
    public String getPrivacyUrl() {
        return "https://vendor.example/en/docs/privacy-policy.html";
    }

    @Override
    public String getSyncUrl() {
        return "https://us.app.vendor.example/api/sync?";
    }
}
