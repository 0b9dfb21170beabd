/*
 * Builds scripts that control copying on a page. Two of them register capture-phase copy listeners
 * on the document and on each iframe document they can reach, and both are guarded by the same
 * window flag. Whichever of those two runs first in a page wins, and the other does nothing there.
 */
package app.web;

import android.content.Context;

import via.mod.R;

public class ClipboardScripts {

    /**
     * A counter tracks state: 0 is idle, 1 means a confirm is open and 2 follows a context menu. A
     * copy in state 2 passes once and resets the counter, a copy in state 1 is blocked, and
     * otherwise the user confirms a message with %DOMAIN% replaced by the host name or the origin.
     */
    public static String confirmCopyScript(Context context) {
        return "(function(){if(!window[\"via-fake-clipboard\"])try{var f=function(a){a&&(a.addEventListener(\"copy\",g,{passive:!1,capture:!0}),a.addEventListener(\"contextmenu\",function(e){b=2},{passive:!0}),a.addEventListener(\"mousedown\",function(e){b=0},{passive:!0}))},g=function(a){if(2==b)b=0;else if(1==b)a.preventDefault(),a.stopImmediatePropagation();else{b=1;var e=\"%CONFIRM_MESSAGE%\".replace(\"%DOMAIN%\",window.location.hostname||window.location.origin);confirm(e)||(a.preventDefault(),a.stopImmediatePropagation());\nb=0}};window[\"via-fake-clipboard\"]=!0;var b=0;f(document);for(var d=document.getElementsByTagName(\"iframe\"),c=0,h=d.length;c<h;c++)d[c]&&d[c].contentDocument&&f(d[c].contentDocument)}catch(a){}})();"
                .replace("%CONFIRM_MESSAGE%", context.getString(R.string.c5));
    }

    /**
     * Every copy event is cancelled unless a context menu opened since the last mousedown, and
     * that exemption is used up by a single copy.
     */
    public static String fakeClipboardScript(Context context) {
        return "(function(){if(!window[\"via-fake-clipboard\"])try{var e=function(a){a&&(a.addEventListener(\"copy\",f,{passive:!1,capture:!0}),a.addEventListener(\"contextmenu\",function(g){c=!0},{passive:!0}),a.addEventListener(\"mousedown\",function(g){c=!1},{passive:!0}))},f=function(a){c?c=!1:(a.preventDefault(),a.stopImmediatePropagation())};window[\"via-fake-clipboard\"]=!0;var c=!1;e(document);for(var d=document.getElementsByTagName(\"iframe\"),b=0,h=d.length;b<h;b++)d[b]&&d[b].contentDocument&&e(d[b].contentDocument)}catch(a){}})();";
    }

    /**
     * Replaces navigator.clipboard.writeText with a hidden-textarea copy that rejects when the
     * document lacks focus. Any error, such as a missing navigator.clipboard, is swallowed.
     */
    public static String fakeNavigatorClipboardScript(Context context) {
        return "(function(){if(!window[\"via-fake-navigator-clipboard\"])try{window[\"via-fake-navigator-clipboard\"]=!0,window.navigator.clipboard.writeText=function(b){return new Promise(function(c,a){document.hasFocus()?(a=document.createElement(\"textarea\"),document.body.appendChild(a),a.style.position=\"fixed\",a.style.clip=\"rect(0 0 0 0)\",a.style.top=\"10px\",a.value=b,a.select(),document.execCommand(\"copy\",!0),document.body.removeChild(a),c()):a()})}}catch(b){}})();";
    }
}
