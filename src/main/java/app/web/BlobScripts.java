/*
 * Builds the JavaScript for saving blob URLs. One script wraps URL.createObjectURL so that each
 * object except a MediaSource is stored in a window-level map under its new URL. The other looks a
 * URL up in that map, fetching it if absent, and passes a data URL to the page's download bridge.
 */
package app.web;

import android.content.Context;

public class BlobScripts {

    public static String captureBlobScript(Context context) {
        return "(function(){if(!window[\"via-blob-test\"]){window[\"via-blob-test\"]={};var c=URL.createObjectURL;URL.createObjectURL=function(a){var b=c(a);a instanceof MediaSource||(window[\"via-blob-test\"][b]=a);return b}}})();";
    }


    /**
     * The javascript: prefix lets the result be loaded as a URL. A fetch that does not return
     * status 200 ends without calling the bridge.
     */
    public static String downloadBlobScript(Context context, String secret, String blobUrl) {
        return "javascript:(function(){function d(a,b){var c=new FileReader;c.readAsDataURL(b);c.onloadend=function(){window.via.download(\"__SECRET__\",a,c.result)}}function e(a){var b=new XMLHttpRequest;b.open(\"GET\",a,!0);b.responseType=\"blob\";b.onload=function(c){200==this.status&&d(a,this.response)};b.send()}key=\"via-blob-test\";(function(a){window[key]&&window[key][a]?d(a,window[key][a]):e(a)})(\"__BLOB_URL__\")})();"
            .replace("__SECRET__", secret)
            .replace("__BLOB_URL__", escapeJsString(blobUrl));
    }

    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9') || ch == '-' || ch == '.' || ch == '_') {
                sb.append(ch);
            } else {
                sb.append(String.format("\\u%04x", (int) ch));
            }
        }
        return sb.toString();
    }
}
