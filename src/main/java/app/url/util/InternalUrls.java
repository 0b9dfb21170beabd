package app.url.util;

import app.webutil.UrlUtils;

import androidx.core.util.Pair;

public class InternalUrls {

    public static boolean isTabsUrl(String url) {
        return startsWithIgnoreCase(url, "v://tabs");
    }

    /**
     * Check if url is translate url
     *
     * @param url the url to check
     * @return true if url is translate url
     */
    public static boolean isTranslateUrl(String url) {
        return startsWithIgnoreCase(url, "v://translator/translate?text=");
    }

    public static boolean startsWithIgnoreCase(String url, String prefix) {
        // Compares only the prefix length, ignoring case; a null url gives false.
        return url != null && url.length() >= prefix.length() &&
                prefix.equalsIgnoreCase(url.substring(0, prefix.length()));
    }

    /**
     * Check if url starts with prefix string.
     *
     * @param url the url to check
     * @param prefix the prefix string
     * @return true if url starts with prefix string
     */
    public static boolean isPrefixUrl(String url, String prefix) {
        if (!startsWithIgnoreCase(url, prefix)) {
            return false;
        }
        return url.length() <= prefix.length() ||
                url.charAt(prefix.length()) == '?' || url.charAt(prefix.length()) == '/';
    }

    /**
     * Decode blocker url
     *
     * @param url the blocker url
     * @return original target url
     */
    public static String decodeBlockerUrl(String url) {
        if (!isBlockerUrl(url)) {
            return url;
        }
        // Everything after the prefix is decoded as the target, including any '&'.
        return UrlUtils.decodeUrl(url.substring("v://blocker/jump?url=".length()));
    }

    /**
     * Create the blocker URL
     *
     * @param url the target URL string
     * @return the blocker URL
     */
    public static String makeBlockerUrl(String url) {
        return "v://blocker/jump?url=" + UrlUtils.encodeUrl(url);
    }

    /**
     * Create bookmarks url which will go to an existing folder
     *
     * @param folderId the folderId (folderid)
     * @return the bookmarks url
     */
    public static String makeBookmarksUrl(String folderId) {
        if (folderId == null || folderId.isEmpty()) {
            return "v://bookmarks";
        }
        return "v://bookmarks/?folder=" + folderId;
    }

    /**
     * Create bookmarks url which will go to a folder, and if the folder does
     * not exist, the folder will be created with specified folderName as folder title.
     *
     * @param folderId the folderId (folderid)
     * @param folderName the folderName name
     * @return the bookmarks url
     */
    public static String makeBookmarksFolderUrl(final String folderId, String folderName) {
        if (folderId == null || folderId.isEmpty()) {
            return "v://bookmarks";
        }
        if (folderName == null || folderName.isEmpty()) {
            return makeBookmarksUrl(folderId);
        }
        String encodedName = UrlUtils.encodeUrl(folderName);
        return "v://bookmarks/?folder=" + folderId + "&folderName=" + encodedName;
    }

    /**
     * Decode error jump url
     *
     * @param url the error jump url
     * @return original url
     */
    public static String decodeErrorUrl(String url) {
        if (!isErrorJumpUrl(url)) {
            return url;
        }
        int offset = "v://error/jump?url=".length();
        // The target ends at the first '&'. makeErrorUrl encodes its argument, so a raw '&' in
        // that part only separates extra parameters.
        int idx = url.indexOf('&', offset);
        if (idx < 0) {
            idx = url.length();
        }
        return UrlUtils.decodeUrl(url.substring(offset, idx));
    }

    /**
     * Encode url to error jump url
     *
     * @param url the url to encode
     * @return error jump url
     */
    public static String makeErrorUrl(String url) {
        // Only http(s), file and data urls are wrapped; any other url is returned as given.
        if (!UrlUtils.hasHttpScheme(url) &&
                !UrlUtils.isFileUrl(url) && !UrlUtils.isDataUrl(url)) {
            return url;
        }
        return "v://error/jump?url=" + UrlUtils.encodeUrl(url);
    }

    /**
     * Parse folder ID and name from the bookmarks url, result as
     * a Pair<folderId, folderName>, both maybe null.
     *
     * @param url the bookmarks url
     * @return pair(folderid, folderName), both maybe null
     */
    public static Pair<String, String> parseBookmarkFolder(String url) {
        String folderId = getBookmarkFolder(url);
        if (folderId == null || folderId.isEmpty()) {
            return Pair.create(null, null);
        }

        int offset = "&folderName=".length();
        // Searched over the whole url and not only after "?folder=".
        int idx = url.indexOf("&folderName=");
        if (idx < 0) {
            return Pair.create(folderId, null);
        }
        idx += offset;
        int idx2 = url.indexOf('&', idx);
        if (idx2 < 0) {
            idx2= url.length();
        }
        String folderName = url.substring(idx, idx2);
        folderName = UrlUtils.decodeUrl(folderName);
        return Pair.create(folderId, folderName);
    }

    /**
     * Extract the folderId from bookmarks url
     *
     * @param url the bookmarks url
     * @return the folderId
     */
    public static String getBookmarkFolder(String url) {
        if (!isBookmarksUrl(url)) {
            return null;
        }
        String key = "?folder=";
        int idx = url.indexOf(key);
        if (idx < 0) {
            return null;
        }
        idx += key.length();
        int idx2 = url.indexOf('&', idx);
        if (idx2 < 0) {
            // With no '&', the folder ID runs to the end of the url.
            idx2 = url.length();
        }
        return url.substring(idx, idx2);
    }

    /**
     * Parse the restore tabs url
     *
     * @param url the restore tabs url
     * @return pair(tabIdList, activeTabId), or null
     */
    public static Pair<String[], String> parseRestoreTabs(String url) {
        if (!isTabsUrl(url)) {
            return null;
        }
        String key = "/restore?ids=";
        int idx = url.indexOf(key);
        if (idx < 0) {
            return null;
        }
        key = "&selected=";
        int idx2 = url.indexOf(key);
        // With no "&selected=", every remaining character is the ID list; split(",") leaves out
        // trailing empty IDs.
        if (idx2 < 0) {
            String ids = url.substring(idx + "/restore?ids=".length());
            return Pair.create(ids.split(","), null);
        }
        String ids = url.substring(idx + "/restore?ids=".length(), idx2);
        String active = url.substring(idx2 + key.length());
        return Pair.create(ids.split(","), active);
    }

    /**
     * Get search query from search url, return null, if url is invalid.
     *
     * @param url search url
     * @return search query
     */
    public static String getSearchQuery(String url) {
        if (!isSearchUrl(url)) {
            return null;
        }
        String query = UrlUtils.getQueryParam(url, "q");
        return query != null ? UrlUtils.decodeUrl(query) : null;
    }

    /**
     * Create restore tab url. Returns v://tabs if parameters are invalid.
     *
     * @param tabIdList id list of tab
     * @param activeTabId active tab id
     * @return restore tab url
     */
    public static String makeRestoreTabsUrl(String[] tabIdList, String activeTabId) {
        if (tabIdList == null || tabIdList.length == 0) {
            return "v://tabs";
        }
        StringBuilder buffer = new StringBuilder();
        buffer.append("v://tabs");
        buffer.append("/restore?ids=");
        // Skip null or empty ids
        boolean appended = false;
        for (String id : tabIdList) {
            if (id != null && !id.isEmpty()) {
                if (appended) {
                    buffer.append(',');
                }
                buffer.append(id);
                appended = true;
            }
        }
        if (!appended) {
            return "v://tabs";
        }
        if (activeTabId != null && !activeTabId.isEmpty()) {
            buffer.append("&selected=");
            // The active ID is not encoded, so it must not contain '&' or ',' if it is to read
            // back intact.
            buffer.append(activeTabId);
        }
        return buffer.toString();
    }

    /**
     * Decode translate url
     *
     * @param url the translate url
     * @return original url
     */
    public static String decodeTranslateUrl(String url) {
        if (!isTranslateUrl(url)) {
            return url;
        }
        int offset = "v://translator/translate?text=".length();
        int idx = url.indexOf('&', offset);
        if (idx < 0) {
            idx = url.length();
        }
        return UrlUtils.decodeUrl(url.substring(offset, idx));
    }

    /**
     * Encode url to translate url
     *
     * @param text the text to encode
     * @return translate url
     */
    public static String makeTranslateUrl(String text) {
        return "v://translator/translate?text=" + UrlUtils.encodeUrl(text);
    }

    /**
     * Check if url is blocker url.
     *
     * @param url the url to check
     * @return true if url is blocker url.
     */
    public static boolean isBlockerUrl(String url) {
        return startsWithIgnoreCase(url, "v://blocker/jump?url=");
    }

    /**
     * Check if url is bookmarks url. e.g v://bookmarks
     *
     * @param url the url to check
     * @return true if url is bookmarks url
     */
    public static boolean isBookmarksUrl(String url) {
        return isPrefixUrl(url, "v://bookmarks") || "about:bookmarks".equals(url);
    }

    public static boolean isDownloaderUrl(String url) {
        return isPrefixUrl(url, "v://downloader");
    }

    /**
     * Check if url is error jump url
     *
     * @param url the url to check
     * @return true if url is error jump url
     */
    public static boolean isErrorJumpUrl(String url) {
        return startsWithIgnoreCase(url, "v://error/jump?url=");
    }

    public static boolean isHistoryUrl(String url) {
        return isPrefixUrl(url, "v://history");
    }

    public static boolean isFolderUrl(String url) {
        return startsWithIgnoreCase(url, "folder://");
    }

    /**
     * Check if url is history scheme
     *
     * @param url the url to check
     * @return true if url is history
     */
    public static boolean isHistoryScheme(String url) {
        return startsWithIgnoreCase(url, "history://");
    }

    public static boolean isReadAloudUrl(String url) {
        return isPrefixUrl(url, "v://readaloud");
    }

    public static boolean isScannerUrl(String url) {
        return isPrefixUrl(url, "v://scanner");
    }

    public static boolean isSearchUrl(String url) {
        // isPrefixUrl => match "v://search" or "v://search?q="
        return isPrefixUrl(url, "v://search");
    }

    public static boolean isSkinsUrl(String url) {
        return isPrefixUrl(url, "v://skins");
    }

    public static boolean isInternalUrl(String url) {
        return startsWithIgnoreCase(url, "v://");
    }

}
