/*
 * Looks up a user agent text by choice id, scanning the choice list from TextUtils2 on every call.
 * The single instance keeps no state of its own.
 */
package app.browser.model.agent;

import app.browser.data.choice.model.ChoiceItem;
import app.url.util.TextUtils2;
import mark.via.BrowserApp;

/**
 * The user agents that a choice id names.
 */
public class UserAgentStore {
    private static final UserAgentStore INSTANCE = new UserAgentStore();

    public static UserAgentStore getInstance() {
        return INSTANCE;
    }

    /** The agent of the choice, or null for an unknown id. */
    public String getUserAgent(int id) {
        for (ChoiceItem item : TextUtils2.getChoices(BrowserApp.getInstance())) {
            // The first item with the id wins, so a repeated id returns the earlier value.
            if (item.getId() == id) return item.getValue();
        }
        return null;
    }
}
