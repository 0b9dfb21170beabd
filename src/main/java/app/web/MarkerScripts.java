/*
 * Builds javascript: URLs that turn a page into an element picker. While enabled, it outlines the
 * touched element in red and posts a short CSS selector for it to window.via, tagged with the
 * given secret. markerScript installs the picker once per page, and markerEnabledScript switches
 * it on or off afterwards.
 */
package app.web;

import android.content.Context;

public class MarkerScripts {

  public static String markerScript(Context context, String secret) {
    // The selector is built leaf-first, then reversed and joined by '>', with at most three parts.
    // A unique id ends the walk, and so does the class with the fewest positive matches. Failing
    // those, the attribute selector with the fewest matches ends it; a value whose '?' sits past
    // index 5 becomes a ^= prefix match on the part before the '?'. Otherwise the tag name is
    // pushed and the walk moves to the parent, and BODY ends it as body. Ordinary picks post
    // action 102; __getMarkerFilter posts 103 once, adding the host. Parent and child moves step
    // through a kept list of elements.
    String script = "javascript:var $jscomp=$jscomp||{};$jscomp.scope={};$jscomp.arrayIteratorImpl=function(f){var g=0;return function(){return g<f.length?{done:!1,value:f[g++]}:{done:!0}}};$jscomp.arrayIterator=function(f){return{next:$jscomp.arrayIteratorImpl(f)}};$jscomp.makeIterator=function(f){var g=\"undefined\"!=typeof Symbol&&Symbol.iterator&&f[Symbol.iterator];if(g)return g.call(f);if(\"number\"==typeof f.length)return $jscomp.arrayIterator(f);throw Error(String(f)+\" is not an iterable or ArrayLike\");};\n(function(){function f(a){var b=document.getElementById(\"__via_marker__\");b&&(b.innerText=a?a+\"{border:5px solid red!important;}\":\"\")}function g(a){return 0>a||a>=m.length?null:m[a]}function w(a,b){b&&(a=Math.min(Math.max(0,a),m.length),m.splice(a,0,b))}function n(a){document.removeEventListener(a,x);document.addEventListener(a,x,!1)}function y(a){var b=a||event;b=b.srcElement?b.srcElement:b.target;p(b?b:a)}function p(a){if(a){var b=a?m.indexOf(a):-1;0>b?(m=[a],k=0):k=b;a=t(a,[]).reverse().join(\">\");\nf(a);if(!0===u){try{var q=location.host;q&&window.via.postMessage(\"__SECRET__\",JSON.stringify({action:103,host:q,filter:a}))}catch(c){}u=!1}else window.via.postMessage(\"__SECRET__\",JSON.stringify({action:102,filter:a}))}}function t(a,b){b=void 0===b?[]:b;if(!a||3<=b.length)return b;if(\"BODY\"===a.nodeName)return b.push(\"body\"),b;var q=a.parentElement;if(\"object\"!=typeof a||null==a.getAttribute)return t(q,b);var c=a.getAttribute(\"id\");if(c&&document.getElementById(c)==a)return b.push(\"#\"+\nc),b;if(c=a.getAttribute(\"class\")){var l=c.split(\" \");c=null;var r=Infinity,d;l=$jscomp.makeIterator(l);for(d=l.next();!d.done;d=l.next()){var e=d.value;e&&(d=document.getElementsByClassName(e).length,0<d&&d<r&&(r=d,c=e))}}else c=null;if(c)return b.push(\".\"+c),b;c=a.localName;d=a.attributes;if(c&&d){r=null;l=-1;var h;d=$jscomp.makeIterator(d);for(e=d.next();!e.done;e=d.next())(h=e.value)&&h.value&&h.name&&(e=h.value.indexOf(\"?\"),h=5<e?c+\"[\"+h.name+'^=\"'+h.value.slice(0,e).replaceAll('\"',\"'\")+'\"]':\nc+\"[\"+h.name+'=\"'+h.value.replaceAll('\"',\"'\")+'\"]',e=document.querySelectorAll(h).length,0<e&&(0>l||e<l)&&(l=e,r=h));c=r}else c=null;if(c)return b.push(c),b;b.push(a.localName);return t(q,b)}if(\"undefined\"==typeof window.__setMarkerEnabled){var z=!1,v=null,u=!1,m=[],k=-1,x=function(a){v=a;!0===z&&(y(a),a.preventDefault())};(function(){var a=document.getElementById(\"__via_marker__\");a||(a=document.createElement(\"style\"),a.type=\"text/css\",a.charset=\"UTF-8\",a.id=\"__via_marker__\",a.appendChild(document.createTextNode(\"\")),\ndocument.head.appendChild(a))})();window.__setMarkerEnabled=function(a){z=a;!1===a?f(null):v&&y(v)};window.__getMarkerFilter=function(){var a=g(k);a&&(u=!0,p(a))};window.__markParent=function(){if(0<k)p(g(k-1));else{var a=g(k);a&&a.parentNode&&(w(0,a.parentNode),p(a.parentNode))}};window.__markChild=function(){if(k<m.length-1)p(g(k+1));else{var a=g(k);a&&a.firstElementChild&&(w(k+1,a.firstElementChild),p(a.firstElementChild))}};n(\"touchstart\");n(\"touchend\");n(\"touchmove\");n(\"touchcancel\");n(\"touchdown\");\nn(\"click\")}})();";
    // Every __SECRET__ occurrence is replaced, so each postMessage call carries the secret.
    return script.replace("__SECRET__", secret);
  }

  public static String markerEnabledScript(Context context, boolean on) {
    String value = on ? "true" : "false";
    // The try/catch swallows the error when the picker isn't installed yet. Enabling it re-marks
    // the target of the last recorded event.
    return "javascript:try{window.__setMarkerEnabled(" + value + ");}catch(e){}";
  }

}
