/*
 * Decides whether a page's resource requests are blocked and builds element-hiding CSS from the
 * custom filter file and the enabled subscription files. Rules load lazily: invalidate sets a
 * shared stale flag, and the next isBlocked, getRuleCount or getHidingCss call runs ensureLoaded.
 * That method rereads every file, may start a background download of the lists, and sorts the
 * rules into host sets and pattern lists. The subscription list is stored as JSON in preferences,
 * and a built-in catalog is used until the first save. There is one instance per process, obtained
 * through getInstance.
 */
package lib.base.adblock;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.browser.common.util.FileUtils;
import app.browser.data.prefs.AppSettings;
import app.main.common.util.AsyncRunner;
import app.url.util.LocaleUtils;
import lib.base.adblock.filter.FilterEngine;
import lib.base.adblock.filter.FilterEngine.Filter;
import lib.base.adblock.filter.SubscriptionCatalog;
import lib.base.adblock.model.Subscription;

/**
 * The ad blocker: keeps the filter subscriptions and the custom filter file, and answers whether
 * a request made by a page is blocked. Rules are read again after any list changes.
 * The page side asks {@link #isBlocked(String, String)} for each resource request.
 */
public class AdblockManager {
    /**
     * Preference key for the saved subscription list: a JSON array of objects with title, url,
     * path, enabled and count.
     */
    private static final String KEY_SUBSCRIPTIONS = "adblock_subscriptions";
    private static AdblockManager instance;
    /**
     * Static so that FilterEngine.reload can mark the single instance stale without holding a
     * reference to it. It starts true, so the first question loads the rules.
     */
    private static volatile boolean dirty = true;

    private final Context context;
    private final SharedPreferences prefs;
    /**
     * Volatile because the setter writes it and isBlocked reads it without a lock.
     */
    private volatile boolean whitelistEnabled;
    /**
     * Hosts from plain "||host^" rules and hosts-file lines; a request to such a host or any of
     * its subdomains is blocked. Only ensureLoaded fills it.
     */
    private Set<String> blockedHosts = new HashSet<>();
    /**
     * Like blockedHosts, but for "@@" exceptions; it is consulted only while the whitelist is on.
     */
    private Set<String> allowedHosts = new HashSet<>();
    /**
     * Non-cosmetic block rules that need a pattern or carry party or domain limits; they are tried
     * in load order.
     */
    private List<Filter> blockRules = new ArrayList<>();
    private List<Filter> allowRules = new ArrayList<>();
    /**
     * Element-hiding rules, kept for getHidingCss.
     */
    private List<Filter> hideRules = new ArrayList<>();
    /**
     * Number of all rules parsed in the last load, element-hiding ones included.
     */
    private int ruleCount;

    private AdblockManager(Context context) {
        // Keeping the application context means the singleton never retains an activity that was
        // passed in.
        this.context = context.getApplicationContext();
        this.prefs = AppSettings.getInstance().getPreferences();
        this.whitelistEnabled = AppSettings.getInstance().isWhitelistEnabled();
    }

    /**
     * Synchronized so that threads calling at the same time still share one instance; the context
     * of the first call is the one kept.
     */
    public static synchronized AdblockManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdblockManager(context);
        }
        return instance;
    }

    /** Marks the rules stale; they are read again on the next question. */
    public static void invalidate() {
        dirty = true;
    }

    public String getCustomFilterPath() {
        return FileUtils.getFilterFile(context, "custom.txt");
    }

    public void reloadCustomFilters() {
        invalidate();
    }

    /** With the whitelist on, exception ("@@") rules let requests through. */
    public void setWhitelistEnabled(boolean enabled) {
        whitelistEnabled = enabled;
    }

    /** True until the user's own subscription list is first saved. */
    public boolean useDefaultSubscriptions() {
        // Only the key's presence counts, so once a list is saved, even an empty one replaces the
        // catalog.
        return !prefs.contains(KEY_SUBSCRIPTIONS);
    }

    public List<Subscription> getSubscriptions() {
        if (useDefaultSubscriptions()) {
            // The catalog is rebuilt on every call from the filter folder and the app language; it
            // is never stored.
            return SubscriptionCatalog.getRecommended(FileUtils.getFilterDir(context), LocaleUtils.getLanguage(context));
        }
        List<Subscription> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(prefs.getString(KEY_SUBSCRIPTIONS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                // The title may be absent, but url, path and enabled are required; a missing one
                // raises JSONException.
                Subscription s = new Subscription(o.optString("title", null), o.getString("url"), o.getString("path"), o.getBoolean("enabled"));
                s.setCount(o.optInt("count"));
                list.add(s);
            }
        } catch (JSONException e) {
            // On malformed JSON, the entries read before the bad one are returned, so one broken
            // entry drops itself and every entry after it.
            return list;
        }
        return list;
    }

    public void saveSubscriptions(List<Subscription> subscriptions) {
        JSONArray array = new JSONArray();
        try {
            for (Subscription s : subscriptions) {
                // The keys mirror the ones getSubscriptions reads, so a saved list reads back with
                // its counts.
                array.put(new JSONObject().put("title", s.getTitle()).put("url", s.getUrl())
                        .put("path", s.getPath()).put("enabled", s.isEnabled()).put("count", s.getCount()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // apply() writes to disk asynchronously, but the in-memory preferences already hold the
        // new value, so the invalidate that follows makes the next load read it.
        prefs.edit().putString(KEY_SUBSCRIPTIONS, array.toString()).apply();
        invalidate();
    }

    public boolean isEnabled() {
        return AppSettings.getInstance().getAdblockPrefs().isEnabled();
    }

    /** The number of rules in use: the enabled lists and the custom filters. */
    public int getRuleCount() {
        ensureLoaded();
        return ruleCount;
    }

    /** Whether a request for url, made by the page at pageUrl, is blocked. */
    public boolean isBlocked(String url, String pageUrl) {
        if (url == null || !isEnabled() || !url.regionMatches(true, 0, "http", 0, 4)) {
            return false;
        }
        ensureLoaded();
        String host = hostOf(url);
        // With no page URL, the page host equals the request host, so the request counts as
        // first-party and third-party-only rules do not apply.
        String pageHost = pageUrl == null ? host : hostOf(pageUrl);
        // Exceptions are checked first and win over any block rule; with the whitelist off, "@@"
        // rules have no effect at all.
        if (whitelistEnabled && matches(allowedHosts, allowRules, url, host, pageHost)) {
            return false;
        }
        return matches(blockedHosts, blockRules, url, host, pageHost);
    }

    /** Whether a whole host is blocked by a host rule. */
    public boolean isHostBlocked(String host) {
        // The built URL has no page, so it is judged as a first-party request for the host's root;
        // for example, "||ads.example^" blocks host "x.ads.example".
        return host != null && isBlocked("http://" + host + "/", null);
    }

    /**
     * The style sheet that hides the elements of a page of host (via_inject_blocker.css): the
     * filters' "##" rules for it and the rules picked on its pages, less the "#@#" exceptions.
     */
    public String getHidingCss(String host) {
        if (host == null || !isEnabled()) {
            return "";
        }
        ensureLoaded();
        // A copy is made so that the picked rules join a private list and hideRules is left
        // untouched.
        List<Filter> rules = new ArrayList<>(hideRules);
        // The picked rules are parsed again on every call; lines that do not parse give null and
        // are skipped below.
        for (String picked : AppSettings.getInstance().getPreferences().getStringSet("element_hiding_rules", new HashSet<>())) {
            rules.add(FilterEngine.parse(picked));
        }
        // The linked set drops duplicate selectors and keeps them in first-seen order for the CSS.
        Set<String> selectors = new LinkedHashSet<>();
        for (Filter f : rules) {
            if (f != null && !f.exception && f.hides(host)) {
                selectors.add(f.selector);
            }
        }
        // Exceptions are applied after all the additions, so a "#@#" rule cancels its selector
        // wherever it appears. Example: "##.ad" together with "example.com#@#.ad" leaves ".ad" out
        // for example.com and its subdomains.
        for (Filter f : rules) {
            if (f != null && f.exception && f.hides(host)) {
                selectors.remove(f.selector);
            }
        }
        StringBuilder css = new StringBuilder();
        for (String selector : selectors) {
            // Each selector gets its own block, for example ".ad{display:none!important}".
            css.append(selector).append("{display:none!important}\n");
        }
        return css.toString();
    }

    /**
     * Synchronized so that two first questions asked at once do not both load.
     */
    private synchronized void ensureLoaded() {
        if (!dirty) {
            return;
        }
        // The flag is cleared before reading, so an invalidate that arrives during the load sets
        // it again, and the next question rereads instead of keeping rules built from old files.
        dirty = false;
        // Downloads started here finish later, and each one invalidates again, so the fresh files
        // are read on a following question.
        updateIfDue();
        Set<String> hosts = new HashSet<>();
        Set<String> exceptionHosts = new HashSet<>();
        List<Filter> block = new ArrayList<>();
        List<Filter> allow = new ArrayList<>();
        List<Filter> hide = new ArrayList<>();
        // Custom rules come first, then each enabled subscription's rules in list order; disabled
        // lists are not read at all.
        List<Filter> all = new ArrayList<>(FilterEngine.readRules(getCustomFilterPath()));
        for (Subscription s : getSubscriptions()) {
            if (s.isEnabled()) {
                all.addAll(FilterEngine.readRules(s.getPath()));
            }
        }
        for (Filter f : all) {
            if (f.cosmetic) {
                hide.add(f);
                continue;
            }
            // Only a rule with a host and no party or domain limit can go into the host sets,
            // because those sets ignore the page. For example, "||ads.example^" goes to
            // blockedHosts, while "||ads.example^$third-party" stays in block as a rule.
            boolean plainHost = f.host != null && f.thirdParty == null && f.domains.isEmpty() && f.excludedDomains.isEmpty();
            if (plainHost) {
                (f.exception ? exceptionHosts : hosts).add(f.host);
            } else {
                (f.exception ? allow : block).add(f);
            }
        }
        // The fields are replaced only after every collection is built, so they never hold a
        // half-filled set from this load.
        blockedHosts = hosts;
        allowedHosts = exceptionHosts;
        blockRules = block;
        allowRules = allow;
        hideRules = hide;
        ruleCount = all.size();
    }

    /**
     * When the update interval chosen on the subscriptions screen has passed since the last
     * update, downloads the enabled lists again in the background.
     */
    private void updateIfDue() {
        AppSettings settings = AppSettings.getInstance();
        long interval = settings.getUpdateInterval("filter_subscriptions");
        // An interval of zero or less turns automatic updates off.
        if (interval <= 0 || System.currentTimeMillis() - settings.getLastUpdateTime() < interval) {
            return;
        }
        // The time is stored before the download starts, so loads within the interval do not start
        // a second one.
        settings.setLastUpdated("filter_subscriptions", System.currentTimeMillis());
        // In the background, each enabled list is downloaded; a file that arrived is counted
        // again, and the rules are marked stale.
        AsyncRunner.run(() -> {
            List<Subscription> subscriptions = getSubscriptions();
            for (Subscription s : subscriptions) {
                if (s.isEnabled() && FilterEngine.download(s.getUrl(), s.getPath())) {
                    FilterEngine.reload(s);
                }
            }
            // Saving writes the refreshed counts and invalidates again. If the catalog was in use,
            // it becomes the saved list from then on.
            saveSubscriptions(subscriptions);
        });
    }

    private static boolean matches(Set<String> hosts, List<Filter> rules, String url, String host, String pageHost) {
        // Walks the host and each parent in turn: "a.b.example" checks "a.b.example", then
        // "b.example", then "example", and stops. A null host skips the set lookup.
        for (String h = host; h != null; h = h.indexOf('.') > 0 ? h.substring(h.indexOf('.') + 1) : null) {
            if (hosts.contains(h)) {
                return true;
            }
        }
        // Pattern rules are tried in load order, and the first match decides.
        for (Filter f : rules) {
            if (f.matches(url, host, pageHost)) {
                return true;
            }
        }
        return false;
    }

    private static String hostOf(String url) {
        // Uri.getHost is null for a URL without an authority. Lowercasing with the root locale
        // keeps host comparisons independent of the device language.
        String host = Uri.parse(url).getHost();
        return host == null ? null : host.toLowerCase(Locale.ROOT);
    }
}
