package app.url.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.browser.data.choice.model.ChoiceItem;
import app.browser.data.model.agent.UserAgent;

/**
 * User-agent text helpers and the built-in user agents.
 */
public class TextUtils2 {
    /** The choice id whose agent is the custom string the user typed. */
    public static final int CHOICE_CUSTOM = -999;

    private static final String[][] BUILT_IN_AGENTS = {
            {"1", "Android", "Mozilla/5.0 (Linux; Android 14; Mobile) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Mobile Safari/537.36"},
            {"2", "Desktop", "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Safari/537.36"},
            {"3", "iPhone", "Mozilla/5.0 (iPhone; CPU iPhone OS 17_0 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/17.0 Mobile/15E148 Safari/604.1"},
    };

    /** One line with single spaces: a user agent never holds line breaks or runs of blanks. */
    public static String normalizeText(String text) {
        return text == null ? null : text.trim().replaceAll("\\s+", " ");
    }

    /** True for the choice that carries its own (custom) agent string. */
    public static boolean isValidChoice(int choice) {
        return choice == CHOICE_CUSTOM;
    }

    /** The built-in user agents, as a new list the caller may add to. */
    public static List<ChoiceItem> getChoices(Context context) {
        List<ChoiceItem> list = new ArrayList<>();
        for (UserAgent agent : getBuiltInItems(context)) {
            list.add(ChoiceItem.of(agent.getId(), agent.getName(), agent.getValue()));
        }
        return list;
    }

    /**
     * The user agent sent to a site: the prefix, the agent (made desktop when not mobile, naming
     * the device model when flag 1 is set) and the suffix.
     */
    public static String buildUserAgent(int choice, String ua, String prefix, boolean mobile, int flags, String suffix, String model) {
        String agent = ua == null ? "" : ua;
        if (!mobile) agent = toDesktopUserAgent(agent);
        if ((flags & 1) != 0 && model != null && !model.isEmpty()) agent = agent.replace("; K)", "; " + model + ")");
        return normalizeText((prefix == null ? "" : prefix) + " " + agent + " " + (suffix == null ? "" : suffix));
    }

    /** The built-in user agents of the global list: 0 the WebView's own, then fixed agents. */
    public static List<UserAgent> getBuiltInItems(Context context) {
        List<UserAgent> list = new ArrayList<>();
        list.add(UserAgent.create(0, context.getString(via.mod.R.string.ib), null));
        for (String[] agent : BUILT_IN_AGENTS) {
            list.add(UserAgent.create(-2 - Integer.parseInt(agent[0]), agent[1], agent[2]));
        }
        return list;
    }

    /** The user's own agents (positive ids) are copied into the settings when chosen. */
    public static boolean requiresValue(int id) {
        return id > 0;
    }

    /** The agent text of a built-in id, or null (the WebView's own) for 0 and unknown ids. */
    public static String getBuiltInValue(Context context, int id) {
        for (UserAgent agent : getBuiltInItems(context)) {
            if (agent.getId() == id) {
                return agent.getValue();
            }
        }
        return null;
    }

    public static String getSourceName(Context context, int id) {
        for (UserAgent agent : getBuiltInItems(context)) {
            if (agent.getId() == id) {
                return agent.getName();
            }
        }
        return id > 0 ? context.getString(via.mod.R.string.user_agent_own) : "";
    }

    /** A user agent as typed, on one line. */
    public static String clean(String text) {
        return normalizeText(text);
    }

    /** The user agent of the same browser on a desktop: no Android device part, no "Mobile". */
    public static String toDesktopUserAgent(String ua) {
        return ua.replaceAll("\\(Linux; Android[^)]*\\)", "(X11; Linux x86_64)").replace(" Mobile", "");
    }
}
