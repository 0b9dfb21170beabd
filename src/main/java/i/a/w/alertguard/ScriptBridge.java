/*
 * Empty type of the object BrowserViewClient adds to pages as "via".
 */
package i.a.w.alertguard;

public interface ScriptBridge {
}
