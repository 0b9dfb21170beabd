/*
 * Contract for delivering response data to a page-side function that is called by name.
 */
package app.webview.bridge;

public interface ScriptInjector {
    /**
     * 执行注入操作
     *
     * @param script   unsafeWindow 上要调用的函数名
     * @param response response json数据
     */
    void injectScript(String script, ResponseData response);
}
