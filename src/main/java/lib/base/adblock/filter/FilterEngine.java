/*
 * Turns filter-list lines into Filter objects and decides whether a request or a page matches one.
 * parse classifies each line as an element-hiding rule, a host rule (from "||host^" or a
 * hosts-file line) or a regular expression built by toRegex, with options that limit party and
 * page domains. readRules parses a whole file and drops the lines parse rejects. download and
 * reload refresh a list file and its count, and reload marks AdblockManager's rules stale.
 * Filter.matches and hides are the checks used for each request and each page.
 */
package lib.base.adblock.filter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import lib.base.adblock.AdblockManager;
import lib.base.adblock.model.Subscription;

/**
 * Reads filter rules in the common list syntax (host anchors "||", start and end anchors "|",
 * wildcards "*", separators "^", exceptions "@@", options after "$", element hiding "##", and
 * hosts-file lines), downloads filter lists, and matches requests against the parsed rules.
 */
public class FilterEngine {
    /**
     * A rule whose option is neither in this set nor handled in parse is dropped whole; matching
     * itself never looks at the type.
     */
    private static final Set<String> TYPE_OPTIONS = new HashSet<>(Arrays.asList(
            "script", "image", "stylesheet", "object", "xmlhttprequest", "subdocument", "ping",
            "websocket", "webrtc", "document", "elemhide", "generichide", "genericblock", "popup",
            "font", "media", "other", "object-subrequest", "csp", "rewrite", "all"));

    /** One parsed rule. Element-hiding rules parse but never block a request. */
    public static class Filter {
        /**
         * The trimmed line as read, with any "@@" prefix and options still in it.
         */
        public final String text;
        /**
         * Set by a leading "@@" for request rules and by "#@#" for element-hiding rules.
         */
        public boolean exception;
        /**
         * Set for every element-hiding form, including "#?#" and "#$#", which get no selector and
         * so hide nothing.
         */
        public boolean cosmetic;
        /** The CSS selector of an element-hiding rule ("##", or "#@#" for an exception); null otherwise. */
        public String selector;
        /** The host of a plain "||host^" rule, kept apart for quick lookup; null otherwise. */
        public String host;
        /**
         * Set for every non-cosmetic rule that is neither a hosts line nor a plain host anchor;
         * matches relies on each such rule having either host or pattern.
         */
        public Pattern pattern;
        /** null: any party; TRUE: third-party requests only; FALSE: first-party only. */
        public Boolean thirdParty;
        /**
         * Page hosts the rule is limited to, taken from "domain=" or from the text before the
         * marker, lowercased; empty means every page.
         */
        public final List<String> domains = new ArrayList<>();
        public final List<String> excludedDomains = new ArrayList<>();

        Filter(String text) {
            this.text = text;
        }

        public boolean matches(String url, String requestHost, String pageHost) {
            if (cosmetic) {
                return false;
            }
            if (thirdParty != null && thirdParty != isThirdParty(requestHost, pageHost)) {
                return false;
            }
            if (!domains.isEmpty() && !anyDomainMatches(domains, pageHost)) {
                return false;
            }
            if (anyDomainMatches(excludedDomains, pageHost)) {
                return false;
            }
            if (host != null) {
                return isSameOrSubdomain(requestHost, host);
            }
            // find is used rather than matches, so an unanchored pattern may hit anywhere in the
            // URL.
            return pattern.matcher(url).find();
        }

        /** Whether this element-hiding rule applies to a page of host. */
        public boolean hides(String host) {
            // A rule with no domains applies to every host unless excluded; for example,
            // "~shop.example##.ad" hides ".ad" everywhere except shop.example and its subdomains.
            return selector != null && (domains.isEmpty() || anyDomainMatches(domains, host)) && !anyDomainMatches(excludedDomains, host);
        }
    }

    /**
     * Parses one line. Returns null for comments, headers and lines that are not valid rules
     * (an unknown option, a bad regular expression, an empty pattern).
     */
    public static Filter parse(String line) {
        if (line == null) {
            return null;
        }
        String text = line.trim();
        // Lines starting with "!" are comments, and lines starting with "[" are list headers.
        if (text.isEmpty() || text.startsWith("!") || text.startsWith("[")) {
            return null;
        }
        Filter filter = new Filter(text);
        int hide = indexOfCosmetic(text);
        if (hide >= 0) {
            // "##" puts the selector two characters past the first "#"; the three-character
            // markers put it three past.
            int selector = hide + (text.charAt(hide + 1) == '#' ? 2 : 3);
            filter.cosmetic = true;
            if (text.charAt(hide + 1) == '#' || text.charAt(hide + 1) == '@') {
                filter.exception = text.charAt(hide + 1) == '@';
                filter.selector = text.substring(selector).trim();
                // The text before the marker is the domain list; an empty one splits into a single
                // empty entry, which addDomains skips.
                addDomains(filter, text.substring(0, hide).toLowerCase(Locale.ROOT).split(","));
            }
            // A marker with nothing after it gives no rule.
            return selector < text.length() && !text.substring(selector).trim().isEmpty() ? filter : null;
        }
        // Hosts-file lines are checked before options, so their host is stored directly and no
        // pattern is built.
        String hostsEntry = parseHostsLine(text);
        if (hostsEntry != null) {
            filter.host = hostsEntry;
            return filter;
        }
        if (text.startsWith("@@")) {
            filter.exception = true;
            text = text.substring(2);
        }
        boolean matchCase = false;
        int dollar = text.lastIndexOf('$');
        // A "$" inside a "/regex/" rule belongs to the expression and does not start options.
        if (dollar >= 0 && !(text.startsWith("/") && text.endsWith("/"))) {
            for (String option : text.substring(dollar + 1).toLowerCase(Locale.ROOT).split(",")) {
                // A leading "~" negates the option: "~third-party" sets thirdParty to FALSE,
                // meaning first-party only.
                String name = option.startsWith("~") ? option.substring(1) : option;
                if (name.equals("third-party")) {
                    filter.thirdParty = !option.startsWith("~");
                } else if (name.equals("match-case")) {
                    matchCase = true;
                } else if (option.startsWith("domain=")) {
                    // The values are split on "|" and may carry "~", as in
                    // "domain=a.example|~b.a.example".
                    addDomains(filter, option.substring(7).split("\\|"));
                } else if (!TYPE_OPTIONS.contains(name)) {
                    return null;
                }
            }
            // The options are cut off before the pattern is built.
            text = text.substring(0, dollar);
        }
        // An empty pattern or "*" would match every request, so the rule is dropped.
        if (text.isEmpty() || text.equals("*")) {
            return null;
        }
        String plainHost = plainHostAnchor(text);
        // With match-case, the rule stays a case-sensitive pattern, because host lookups ignore
        // case.
        if (plainHost != null && !matchCase) {
            filter.host = plainHost;
            return filter;
        }
        String regex;
        // "/…/" with at least one character inside is taken as a raw regular expression.
        if (text.length() > 2 && text.startsWith("/") && text.endsWith("/")) {
            regex = text.substring(1, text.length() - 1);
        } else {
            regex = toRegex(text);
        }
        try {
            // Matching ignores case unless "match-case" was given; a pattern that fails to compile
            // drops the rule.
            filter.pattern = Pattern.compile(regex, matchCase ? 0 : Pattern.CASE_INSENSITIVE);
        } catch (PatternSyntaxException e) {
            return null;
        }
        return filter;
    }

    /** Domains a rule is limited to; those starting with "~" are excluded. */
    private static void addDomains(Filter filter, String[] list) {
        for (String domain : list) {
            // Entries starting with "~" are excluded domains; empty entries, such as those from a
            // stray comma, are skipped.
            if (domain.startsWith("~")) {
                filter.excludedDomains.add(domain.substring(1));
            } else if (!domain.isEmpty()) {
                filter.domains.add(domain);
            }
        }
    }

    /**
     * Downloads a list to path. The file is replaced only when the whole body arrived with
     * status 200, so a failed download keeps the old list.
     */
    public static boolean download(String url, String path) {
        File target = new File(path);
        // The body is written first to a ".part" file next to the target.
        File temp = new File(path + ".part");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // The limits are 15 s to connect and 30 s between reads; a timeout ends in the
            // IOException branch and gives false.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            File parent = target.getParentFile();
            if (parent != null) {
                // Creates the target's folders so that the first download of a list can be
                // written.
                parent.mkdirs();
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int n;
                // Copies in 8 KB chunks until the end of the stream.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            // The rename swaps in the new list in one step, and its result is returned as is.
            return temp.renameTo(target);
        } catch (IOException | RuntimeException e) {
            // A URL whose connection is not HTTP fails the cast; that error is caught here like
            // any runtime error, giving false.
            return false;
        } finally {
            // Runs every time: after a successful rename the ".part" file no longer exists, and
            // otherwise a partial body is removed.
            temp.delete();
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Counts the rules of the subscription's file again and has the blocker reread its rules. */
    public static void reload(Subscription subscription) {
        // Parses the whole file again only to count it; the count includes element-hiding rules.
        subscription.setCount(readRules(subscription.getPath()).size());
        // The rules themselves are reread on the blocker's next question.
        AdblockManager.invalidate();
    }

    /** The valid rules of a list file; an unreadable or missing file gives none. */
    public static List<Filter> readRules(String path) {
        List<Filter> rules = new ArrayList<>();
        // A null path or a missing file gives an empty list without opening anything.
        if (path == null || !new File(path).exists()) {
            return rules;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                Filter filter = parse(line);
                if (filter != null) {
                    rules.add(filter);
                }
            }
        } catch (IOException e) {
            // A read error keeps the rules parsed up to that point.
            return rules;
        }
        return rules;
    }

    public static boolean isSameOrSubdomain(String host, String domain) {
        // The "." prefix stops lookalikes: "ads.example" matches "x.ads.example" but not
        // "badads.example". A null host never matches.
        return host != null && (host.equals(domain) || host.endsWith("." + domain));
    }

    private static boolean anyDomainMatches(List<String> domains, String pageHost) {
        for (String domain : domains) {
            if (isSameOrSubdomain(pageHost, domain)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isThirdParty(String requestHost, String pageHost) {
        // Without both hosts, the request is treated as first-party.
        if (requestHost == null || pageHost == null) {
            return false;
        }
        // Hosts related in either direction count as first-party: "cdn.site.example" on a page of
        // "site.example" is first-party, and so is the reverse.
        return !isSameOrSubdomain(requestHost, pageHost) && !isSameOrSubdomain(pageHost, requestHost);
    }

    private static int indexOfCosmetic(String text) {
        int i = text.indexOf('#');
        while (i >= 0 && i + 1 < text.length()) {
            char next = text.charAt(i + 1);
            // A three-character marker needs a second "#" right after its middle character, so a
            // lone "#", as in "a.example/#x", is not taken as a marker.
            if (next == '#' || ((next == '@' || next == '?' || next == '$') && text.indexOf('#', i + 2) == i + 2)) {
                return i;
            }
            i = text.indexOf('#', i + 1);
        }
        return -1;
    }

    /** "0.0.0.0 host" or "127.0.0.1 host" gives host; anything else null. */
    private static String parseHostsLine(String text) {
        String[] parts = text.split("\\s+");
        // Only the two null-route addresses are recognised; anything after the host, such as a
        // trailing comment, is ignored.
        if (parts.length < 2 || !(parts[0].equals("0.0.0.0") || parts[0].equals("127.0.0.1"))) {
            return null;
        }
        String host = parts[1].toLowerCase(Locale.ROOT);
        return host.equals("localhost") || host.equals("0.0.0.0") ? null : host;
    }

    /** "||example.com^" (or without the "^") gives example.com. */
    private static String plainHostAnchor(String text) {
        if (!text.startsWith("||")) {
            return null;
        }
        String host = text.endsWith("^") ? text.substring(2, text.length() - 1) : text.substring(2);
        // Only hosts made of letters, digits, dots and hyphens with at least one dot qualify;
        // "||ads^" or "||ads.example/path^" become patterns instead.
        return host.matches("[A-Za-z0-9.-]+") && host.contains(".") ? host.toLowerCase(Locale.ROOT) : null;
    }

    private static String toRegex(String text) {
        StringBuilder sb = new StringBuilder();
        int start = 0;
        int end = text.length();
        if (text.startsWith("||")) {
            // "||" becomes any scheme followed by optional subdomain labels; for example,
            // "||ads.example/b*" gives "^[a-z][a-z0-9+.-]*://([^/?#]*\.)?ads\.example/b.*".
            sb.append("^[a-z][a-z0-9+.-]*://([^/?#]*\\.)?");
            start = 2;
        } else if (text.startsWith("|")) {
            sb.append('^');
            start = 1;
        }
        // A trailing "|" anchors the end; the end > start test keeps a lone "|" from being read as
        // both anchors.
        boolean anchorEnd = end > start && text.endsWith("|");
        if (anchorEnd) {
            end--;
        }
        for (int i = start; i < end; i++) {
            char c = text.charAt(i);
            if (c == '*') {
                sb.append(".*");
            } else if (c == '^') {
                // "^" matches one separator character (anything but a letter, digit, "_", ".", "%"
                // or "-") or the end of the URL.
                sb.append("(?:[^\\w.%-]|$)");
            } else if ("\\.+?()[]{}$|".indexOf(c) >= 0) {
                // Other regular-expression metacharacters are escaped so they match literally,
                // including a "|" in the middle of the pattern.
                sb.append('\\').append(c);
            } else {
                sb.append(c);
            }
        }
        if (anchorEnd) {
            sb.append('$');
        }
        return sb.toString();
    }
}
