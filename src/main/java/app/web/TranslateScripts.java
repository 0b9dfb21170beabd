/*
 * Build javascript: URLs that translate the current page in place. Each loads an external
 * translation script once per page, and on later runs it only reuses it. Each also registers a
 * one-shot securitypolicyviolation listener that logs the event and runs the caller's onError
 * code. That code is inserted verbatim as a JavaScript statement.
 */
package app.web;

import android.content.Context;

public class TranslateScripts {

  /**
   * If a translator already exists, its banner is shown again. Otherwise a global callback creates
   * the element with automatic page language and then shows the banner. includedLanguages goes
   * into a double-quoted string, so it must not contain a double quote.
   */
  public static String googleTranslateScript(
    Context context,
    String includedLanguages,
    String onError
  ) {
    return "javascript:(function(){if(window.__via_translator__)window.__via_translator__.showBanner(!0);else{window.googleTranslateElementInit=function(){window.__via_translator__||(window.__via_translator__=new google.translate.TranslateElement({autoDisplay:!1,floatPosition:0,multilanguagePage:!0,includedLanguages:\"%LANGS%\",pageLanguage:\"auto\",}));window.__via_translator__.showBanner(!0)};var a=document.createElement(\"script\");a.src=\"https://translate.google.com/translate_a/element.js?cb=googleTranslateElementInit\";document.getElementsByTagName(\"head\")[0].appendChild(a)}document.addEventListener('securitypolicyviolation',function handler(e){console.error('securitypolicyviolation',e);%FALLBACK%;document.removeEventListener('securitypolicyviolation',handler)})})();"
      .replace("%LANGS%", includedLanguages)
      .replace("%FALLBACK%", onError);
  }

  /**
   * If the tagged script is absent, it is added, and on load it selects the language. If the
   * library is defined, the language changes only when it differs from translate.to. Otherwise the
   * tag is replaced by a copy with the same src and onload, so it loads again. Every %LANG%
   * occurrence is replaced.
   */
  public static String translateBridgeScript(
    Context context,
    String language,
    String onError
  ) {
    return "javascript:(function(){var id='via-translate-bridge';var s=document.getElementById(id);if(!s){s=document.createElement('script');s.id=id;s.src='https://fastly.jsdelivr.net/gh/xnx3/translate@v3.14.0/translate.js/translate.min.js';s.onload=function(){translate.selectLanguageTag.show=false;translate.service.use('client.edge');translate.changeLanguage('%LANG%')};document.head.appendChild(s)}else{if(typeof translate!=='undefined'){if('%LANG%'!=translate.to){translate.changeLanguage('%LANG%')}}else{var newScript=document.createElement('script');newScript.id=id;newScript.src=s.src;newScript.onload=s.onload;s.parentNode.replaceChild(newScript,s)}}document.addEventListener('securitypolicyviolation',function handler(e){console.error('securitypolicyviolation',e);%FALLBACK%;document.removeEventListener('securitypolicyviolation',handler)})})();"
      .replace("%LANG%", language)
      .replace("%FALLBACK%", onError);
  }

}
