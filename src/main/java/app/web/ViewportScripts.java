/*
 * Build scripts that set or reset the page's viewport meta tag. The width script forces a minimum
 * layout width and remembers the page's own width. The reset script trims the viewport content
 * back to its width and scale entries.
 */
package app.web;

import android.content.Context;

public class ViewportScripts {

  /**
   * Other viewport metas are removed, and one with data-width is reused. Its content becomes
   * width=max(width, original). For example, width 980 with a 412 inner width gives width=980. The
   * script runs now and again on load.
   */
  public static String viewportWidthScript(Context context, int width) {
    String script = "(function(){function e(){var b=document.getElementsByTagName(\"head\")[0];if(null!=b){var f=__WIDTH__,a=document.createElement(\"meta\");a.setAttribute(\"name\",\"viewport\");document.querySelectorAll('meta[name=\"viewport\"]').forEach(function(c){c.hasAttribute(\"data-width\")?a=c:c.remove()});var d=window.innerWidth;a.hasAttribute(\"data-width\")&&(d=a.getAttribute(\"data-width\"));a.setAttribute(\"content\",\"width=\"+Math.max(f,d)+\", user-scalable=1\");a.setAttribute(\"data-width\",d);b.appendChild(a)}}e();window.addEventListener(\"load\",\nfunction(b){e()})})();";
    return script.replace("__WIDTH__", String.valueOf(width));
  }

  public static String viewportResetScript(Context context) {
    // For example, "width=device-width, user-scalable=0" becomes "width=device-width".
    return "(function(){var b=document.querySelector(\"meta[name=viewport]\");if(b){for(var d=b.getAttribute(\"content\").split(\",\"),e=[],c=0;c<d.length;c++){var a=d[c].trim();(a.startsWith(\"width\")||a.startsWith(\"initial-scale\")||a.startsWith(\"minimum-scale\"))&&e.push(a)}b.setAttribute(\"content\",e.join(\",\").trim())}})();";
  }

}
