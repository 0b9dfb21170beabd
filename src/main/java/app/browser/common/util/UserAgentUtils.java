/*
 * Lists the built-in user agents from TextUtils2 for the quick user-agent choice, keyed by their
 * id as decimal text. The map is built anew on every call, including each getLabel lookup.
 */
package app.browser.common.util;

import java.util.HashMap;
import java.util.Map;

import app.browser.data.model.agent.UserAgent;
import app.url.util.TextUtils2;
import mark.via.BrowserApp;

/**
 * The built-in user agents by key (the global list's id as text), for the quick choice.
 */
public class UserAgentUtils {

    /** Key to name of each built-in agent but the WebView's own. */
    public static Map<String, String> getAll() {
        Map<String, String> all = new HashMap<>();
        for (UserAgent agent : TextUtils2.getBuiltInItems(BrowserApp.getInstance())) {
            // Id 0 is skipped; a later agent with the same id replaces an earlier one in the map.
            if (agent.getId() != 0) {
                all.put(String.valueOf(agent.getId()), agent.getName());
            }
        }
        return all;
    }

    /** The name of the agent with this key, else the fallback. */
    public static String getLabel(String key, String fallback) {
        String label = getAll().get(key);
        return label == null ? fallback : label;
    }
}
