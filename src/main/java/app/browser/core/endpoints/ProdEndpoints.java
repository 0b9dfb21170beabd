/*
 * Offers the same endpoint set as GlobalEndpoints, but on a different service host and a different
 * language path for the terms and privacy pages. The user and sync addresses again end in '?' so a
 * query string can be appended.
 */
package app.browser.core.endpoints;

public class ProdEndpoints implements ServiceEndpoints {
    @Override
    public String getUserUrl() {
        return "https://app.vendor.example/api/user?";
    }

    @Override
    public String getTermsUrl() {
        return "https://vendor.example/zh-cn/docs/terms-of-use.html";
    }

    @Override
    public String getUpdateUrl() {
        return "https://app.vendor.example/api/update";
    }

    @Override
    public String getPrivacyUrl() {
        return "https://vendor.example/zh-cn/docs/privacy-policy.html";
    }

    @Override
    public String getSyncUrl() {
        return "https://app.vendor.example/api/sync?";
    }
}
