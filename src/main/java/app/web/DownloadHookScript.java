/*
 * Returns page script text as a Java string. The template sets a window flag so it installs only
 * once per page, and waits for DOMContentLoaded if the document is still loading. It also wraps
 * document.createElement so that anchors made later get the click listener too.
 */
package app.web;

import android.content.Context;

// Script that posts clicks on a[download] links, with the link and the file name, to the app.
public class DownloadHookScript {

    /**
     * A click is not posted when the download attribute is empty, "undefined" or "null", or when
     * the href is longer than 1048576 characters. Each message carries action 104.
     */
    private static final String TEMPLATE =
        "(function(){function d(b){b&&b.addEventListener(\"click\",function(){var a=b.getAttribute(\"download\");if(a&&\"undefined\"!=a&&\"null\"!=a){var c=b.href;if(c&&!(1048576<c.length))try{window.via.postMessage(\"__SECRET__\",JSON.stringify({action:104,url:c,name:a}))}catch(g){}}})}function e(){for(var b=document.querySelectorAll(\"a[download]\"),a=0;a<b.length;a++)d(b[a])}function f(){var b=document.createElement;document.createElement=function(a,c){c=b.call(document,a,c);\"a\"===a.toLowerCase()&&\n" +
        "d(c);return c}}window[\"via-dl1\"]||(window[\"via-dl1\"]=!0,function(){\"loading\"===document.readyState?document.addEventListener(\"DOMContentLoaded\",function(){e()}):e();f()}())})();";

    /**
     * Only the placeholder is replaced; context is not used.
     */
    public static String buildDownloadScript(Context context, String secret) {
        return TEMPLATE.replace("__SECRET__", secret);
    }

    /**
     * Returns null in every case; context is not used.
     */
    public static String getNoopScript(Context context) {
        return null;
    }
}
