package app.webutil;

import java.net.IDN;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * URL utils
 */
public class UrlUtils {

    /**
     * Decode URL / Path
     */
    public static String decodeUrl(String url) {
        if (url == null || url.isEmpty()) return "";
        try {
            String decodedUrl = URLDecoder.decode(url, "UTF-8");
            // The decoded text is kept only when it has no U+FFFD replacement character, so
            // escapes that do not form valid UTF-8 leave the input as it was. An input that
            // already holds that character is also returned undecoded.
            if (decodedUrl.indexOf(0xfffd) < 0) {
                url = decodedUrl;
            }
        } catch (Exception e) {
            // A malformed escape such as "%zz" makes URLDecoder throw IllegalArgumentException;
            // the trace is printed and the input comes back unchanged.
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Escape URL, '+' => '%20'
     */
    public static String encodeUrl(String url) {
        if (url == null || url.isEmpty()) return "";
        try {
            url = URLEncoder.encode(url, "UTF-8");
            // URLEncoder writes form encoding, where a space becomes '+'. A literal '+' is already
            // "%2B" at this point, so only spaces change: "a b+c" gives "a+b%2Bc" and then
            // "a%20b%2Bc".
            url = url.replace("+", "%20");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Fix URL, invalid input is returned trimmed.
     * www.example.com => http://www.example.com
     */
    public static String fixUrl(String url) {
        // With no template, fillUrlTemplate returns the trimmed input itself for blank or invalid
        // URLs. So fixUrl(null) is null and fixUrl("  ") is "".
        return fixUrlOrDefault(url, null);
    }

    /**
     * Fix URL, Returns defaultUrl filled with URL if URL is invalid.
     * www.example.com => http://www.example.com
     *
     * defaultUrl format:
     *   http://www.google.com/search?q=%@		# %@, %S, %s
     *   http://m.baidu.com/s?wd=			# appended at the end
     */
    public static String fixUrlOrDefault(String url, String defaultUrl) {
        if (url != null) {
            // Trimming comes before parsing so the host range indexes refer to this trimmed
            // string.
            url = url.trim();
        }
        if (url == null || url.isEmpty()) {
            return fillUrlTemplate(defaultUrl, url);
        }

        UrlParser parser = UrlParser.create(url);
        if (!parser.isValid()) {
            return fillUrlTemplate(defaultUrl, url);
        }

        StringBuilder url2 = new StringBuilder();

        // The range is read as [start, end) of the host within url, as the substring calls use it;
        // null means the parser found no host.
        int[] hostRange = parser.getHostRange();

        // scheme
        if (!parser.hasScheme()) {
            String scheme = "http://";
            if (hostRange != null) {
                String host = url.substring(hostRange[0], hostRange[1]);
                String[] defaultToHttpsHosts = new String[] { "baidu.", "google.", "youtube.", "facebook.", "sina.", "163.", "bilibili.", "douban.", "viayoo.", "twitter.", "bing.", "duckduckgo.", "sogou." };
                for (String defaultToHttpsHost : defaultToHttpsHosts) {
                    int index = host.indexOf(defaultToHttpsHost);
                    if (index > 0 && host.charAt(index - 1) == '.' || index == 0) {
                        scheme = "https://";
                        break;
                    }
                }
            }
            url2.append(scheme);
        }

        // Text before the host, which includes the scheme when one was given, is copied unchanged;
        // only the host part may be rewritten.
        if (hostRange != null) {
            // USERNAME:PASSWORD
            url2.append(url.substring(0, hostRange[0]));
            // host
            url2.append(hasHttpScheme(url) ? toAsciiHost(url.substring(hostRange[0], hostRange[1])) : url.substring(hostRange[0], hostRange[1]));
            // PORT PATH QUERY #
            if (hostRange[1] < url.length()) {
                url2.append(url.substring(hostRange[1]));
            }
        } else {
            // With no host, a "javascript:" prefix matched in any letter case is rewritten in
            // lower case, so "JavaScript:go()" becomes "javascript:go()". The 11 skipped
            // characters are that prefix.
            if (isJavascriptUrl(url)) {
                url2.append("javascript:");
                url = url.substring(11);
            }
            url2.append(url);
        }

        return url2.toString();
    }

    /**
     * Extract urls.
     */
    public static List<String> extractUrls(String text) {
        if (text == null || text.trim().length() < 8) {
            return Collections.emptyList();
        }

        text = text.trim();

        List<String> urls = new ArrayList<String>();
        int end = 0;
        int to = 0;
        char prevChar;

        while (end < text.length()) {
            // find ://
            to = text.indexOf("://", to);
            int from;
            // "://" counts only when "https" or "http" (any case) sits just before it. Any other
            // scheme is skipped by moving past the marker and searching again.
            if (to >= 5 && "https".equalsIgnoreCase(text.substring(to - 5, to))) {
                from = to - 5;
            } else if (to >= 4 && "http".equalsIgnoreCase(text.substring(to - 4, to))) {
                from = to - 4;
            } else if (to >= 0) {
                to += 3;
                continue;
            } else {
                // No further "://" remains, so the URLs collected so far are returned.
                return urls;
            }

            // The character before the scheme picks the closing delimiter in findUrlEnd; the start
            // of the text counts as a space.
            prevChar = (from > 0) ? text.charAt(from - 1) : ' ';
            to += 3;
            end = findUrlEnd(text, prevChar, to);
            if (end < 0) {
                if (from == 0) {
                    return Collections.emptyList();
                }
                end = text.length();
            }
            if (end > to) {
                urls.add(text.substring(from, end));
            }
            // The next search starts one past the delimiter. The loop ends once end reaches the
            // text length.
            to = end + 1;
        }

        return urls;
    }

    /**
     * www.abc.com => abc.com
     * m.baidu.com => baidu.com
     * xbox.com.cn .uk .jp .de .it => xbox.com.cn
     * www-prod-hub-earth.webapp.ca => www-prod-hub-earth.webapp.ca
     */
    public static String getRootDomain(String host) {
        host = getHost(host);
        if (host == null || host.length() < 2) return host;

        int index = host.indexOf('.');
        if (index != 3 && index != 1) return host;
        if (index == 1 && host.charAt(0) == 'm') return host.substring(2);
        if (host.startsWith("www")) return host.substring(4);
        return host;
    }

    /**
     * Returns www.abc.com/
     *         www.abc.com/test.html?a=b
     *         192.0.0.1:8080/aa.mp4
     *         abc.com/
     */
    public static String getHostAndPath(String url) {
        if (url == null || url.isEmpty()) return "";
        int start = 0;
        int end = url.length();
        if (hasHttpScheme(url)) {
            start = url.indexOf("://") + 3;
            if (url.indexOf('/', start) == end - 1) {
                --end;
            }
        }
        // The result is capped at 256 characters counted from after the scheme.
        end = Math.min(start + 256, end);
        return url.substring(start, end);
    }

    /**
     * Returns host of URL.
     * Returns "" when there is no host.
     */
    public static String getHost(String url) {
        UrlParser parser = UrlParser.create(url);

        String host = parser.getHost();
        if (host == null) {
            host = "";
        }
        return host;
    }

    /**
     * Returns host and port of URL.
     * Returns "" when there is no host.
     */
    public static String getHostWithPort(String url) {
        UrlParser parser = UrlParser.create(url);
        String host = parser.getHost();
        if (host == null) return "";
        String port = parser.getPort();
        // The port is appended after a colon only when the parser reports one.
        return port == null ? host : host + ":" + port;
    }

    /**
     * Fill template with param and return URL
     *
     * template format:
     *   http://www.google.com/search?q=%@		#  %@, %S, %s
     *   http://m.baidu.com/s?wd=			# appended at the end
     */
    public static String fillUrlTemplate(String template, String param) {
        // Without a template, param is returned as given: untrimmed, unencoded and possibly null.
        if (template == null || template.isEmpty()) return param;
        if (param == null || (param = param.trim()).isEmpty()) {
            param = "";
        } else {
            param = encodeUrl(param);
        }
        // template format: abc.cn/1?q=%@
        StringBuilder url = new StringBuilder();
        int index = template.indexOf("%@");
        if (index < 0) {
            index = template.indexOf("%s");
        }
        if (index < 0) {
            index = template.indexOf("%S");
        }
        if (index >= 0) {
            url.append(template.substring(0, index));
            url.append(param);
            url.append(template.substring(index + 2));
        } else {
            url.append(template);
            url.append(param);
        }
        return url.toString();
    }

    /**
     * http://192.168.0.2:8080/query.php?a=33&b=11&c=d#xyz
     * abc.com#ccc
     */
    public static String getQueryParam(String url, String param) {
        if (url == null || url.isEmpty() || param == null || param.isEmpty()) {
            return null;
        }

        String value;
        int index = url.indexOf('?');
        // A '?' at index 0 counts as no query, just like a missing '?'.
        if (index <= 0) {
            return null;
        }
        String find = param + "=";
        int to = index;
        int from = 0;
        // Each hit of "param=" is accepted only when '?' or '&' comes right before it; otherwise
        // the search continues past it. For "?xa=1&a=2" and "a", the hit at 2 follows 'x' and is
        // skipped, the hit at 6 follows '&', and from becomes 8.
        do {
            if ((to = url.indexOf(find, to)) > 0) {
                if (url.charAt(to - 1) == '?' || url.charAt(to - 1) == '&') {
                    to += find.length();
                    from = to;
                    to = -1;
                } else {
                    to += find.length(); // bad link
                }
            }
        } while (to > 0);

        // from stays 0 when no hit was accepted.
        if (from <= 0) {
            return null;
        }

        // The value ends at the next '&', else at the next '#', else at the end of the string. It
        // is returned still percent-encoded.
        if ((to = url.indexOf('&', from)) < 0) {
            to = url.indexOf('#', from); // anchor
        }
        if (to < 0) {
            to = url.length();
        }
        value = url.substring(from, to);
        return value;
    }

    /**
     * Decodes the punycode host and the percent-encoded path of an http(s) URL.
     */
    public static String decodeIdnHost(String url) {
        if (url == null || url.length() < 8) return url;

        // scheme (http or https)
        int scheme = url.indexOf("://");
        // When "://" sits at index 5 or later, the letters just before it must read "https" or
        // "http" in any case. At index 4 this check is not made.
        if (scheme < 4) return url;
        if  (scheme >= 5 &&
                !("https".equalsIgnoreCase(url.substring(scheme - 5, scheme))
                || "http".equalsIgnoreCase(url.substring(scheme - 4, scheme)))) {
            return url;
        }
        scheme += 3;

        int hostEnd = url.indexOf('/', scheme);
        // A "xn--" found at or after the first '/' lies in the path, so it does not cause host
        // conversion.
        int xnIndex = url.indexOf("xn--", scheme); // host or path
        if (xnIndex > 0 && hostEnd >= 0 && xnIndex >= hostEnd) {
            xnIndex = -1;
        }

        // host only
        if (hostEnd < 0) {
            if (xnIndex < 0) {
                return url;
            }
            // With no '/', everything after the scheme is passed to toUnicodeHost as the host.
            return url.substring(0, scheme) + toUnicodeHost(url.substring(scheme));
        }

        // '%' is looked for only after the first slash, so escapes in the host are never decoded
        // here.
        int percentIndex = url.indexOf('%', hostEnd + 1); // path or query
        if (xnIndex < 0 && percentIndex < 0) {
            return url;
        }

        // host + path
        StringBuilder url2 = new StringBuilder();
        if (xnIndex > 0) {
            url2.append(url.substring(0, scheme));
            url2.append(toUnicodeHost(url.substring(scheme, hostEnd)));
        } else {
            url2.append(url.substring(0, hostEnd));
        }
        if (percentIndex > 0) {
            // decode path when exist percent
            url2.append(url.substring(hostEnd, percentIndex));
            url2.append(decodeUrl(url.substring(percentIndex)));

        } else {
            url2.append(url.substring(hostEnd)); // no changes
        }
        return url2.toString();
    }

    /**
     * Query parameters trimmed
     */
    public static String getPath(String url) {
        return UrlParser.create(url).getPath();
    }

    /**
     * Range of URL path and query parameters
     * @return [path.start, query.end], or [path.start, path.end] without a query
     */
    public static int[] getPathRange(String url) {
        UrlParser parser = UrlParser.create(url);
        // Without a query, the path range is returned; otherwise a range runs from the path start
        // to the query end.
        return parser.queryRange == null ? parser.pathRange : parser.range(parser.pathRange[0], parser.queryRange[1]);
    }

    /**
     * Site name from host.
     * Returns "" when there is no host.
     * www.example.com => example.com
     * www.example.com.cn => example.com.cn
     */
    public static String getSiteName(String url) {
        String host = getHost(url);
        if (host == null || host.isEmpty()) return "";

        // dots[0] is the host length, and dots[1..3] hold the last three dot positions found
        // scanning from the right. Index 0 is recorded as one of them when the scan reaches it.
        int[] dots = {host.length(), -1, -1, -1}; // .1 .2 .3
        int n = 1;
        boolean ipv4Address = true;
        for (int i = host.length() - 1; n < 4 && i >= 0; --i) {
            char c = host.charAt(i);
            if (c == '.' || i == 0) { // found dot
                dots[n++] = i;

            } else if (ipv4Address && n == 1 && (c < '0' || c > '9')) {
                ipv4Address = false;
            }
        }

        int dot3 = dots[3];
        int dot2 = dots[2];
        int dot1 = dots[1];
        if (dot3 >= 0 && !ipv4Address) {
            // subdomain + second and top level domains
            String[] twoLevelTails = {
                    ".com", ".net", ".org", ".gov", ".co", ".edu" };
            String tail2 = host.substring(dot2, dot1);
            for (String tail : twoLevelTails) {
                if (tail2.equalsIgnoreCase(tail)) {
                    // dot3 of 0 means the scan hit the first character rather than a dot, so the
                    // copy starts at 0.
                    return host.substring(dot3 > 0 ? dot3 + 1 : 0, dots[0]);
                }
            }
            // "user.github.io" keeps all three labels: its tail2 is ".github" and its last part is
            // ".io".
            if (".github".equalsIgnoreCase(tail2) &&
                    ".io".equalsIgnoreCase(host.substring(dot1))) {
                return host.substring(dot3 > 0 ? dot3 + 1 : 0, dots[0]);
            }
            // subdomain + second level domains + a top level domain
            host = host.substring(dot2 + 1);
        }
        return host;
    }

    /**
     * Returns index of the first white space character in text string.
     */
    public static int indexOfWhitespace(String text, int from) {
        if (text != null && text.length() > from) {
            for (int i = from, len = text.length(); i < len; ++i) {
                if (isWhitespace(text.charAt(i))) {
                    return i;
                }
            }
        }
        return -1; // not found
    }

    /**
     * Returns index where the URL ends, or -1 when not found.
     * http://www.baidu.com/a b".c
     * http://www.baidu.com/"a b".c
     */
    public static int findUrlEnd(String text, char prevChar, int from) {
        if (text == null || text.length() <= from) return -1;

        final String punctuations = // opening and closing pairs
                "''\"\"{}()[]「」【】（）‘’“”";

        char closingChar = ' '; // stop when space
        int index;
        // Opening and closing characters alternate in the string, so an opening one has an even
        // index and its partner follows it. A closing character (odd index) or an unlisted one
        // (-1, and -1 % 2 is -1) leaves the space. For example, '(' maps to ')'.
        if ((index = punctuations.indexOf(prevChar)) % 2 == 0) {
            closingChar = punctuations.charAt(index + 1); // closing char
        }

        char currentChar;
        int to;
        for (to = from; to < text.length();) {
            currentChar = text.charAt(to);

            // Whitespace always ends the URL, even when a closing character is expected.
            if (currentChar == closingChar
                    || isWhitespace(currentChar)) {
                return to;
            }

            ++to;
        }
        // The text ran out before any delimiter.
        return -1;
    }

    /**
     * about:<!DOCTYPE html> ...
     */
    public static boolean isAboutUrl(String url) {
        // Each prefix test checks the length first so substring has enough characters, then
        // compares without regard to case.
        return url != null && url.length() > 6
                && url.substring(0, 6).equalsIgnoreCase("about:");
    }

    /**
     * data:image/png;base64, ...
     */
    public static boolean isDataUrl(String url) {
        return url != null && url.length() > 4
                && url.substring(0, 5).equalsIgnoreCase("data:");
    }

    /**
     * file://aa/bb ...
     */
    public static boolean isFileUrl(String url) {
        return url != null && url.length() > 6
                && url.substring(0, 7).equalsIgnoreCase("file://");
    }

    /**
     * http://www.baidu.com/a?c=e&a=b
     */
    public static boolean isHttpUrl(String url) {
        return url != null && url.length() > 6
                && url.substring(0, 7).equalsIgnoreCase("http://");
    }

    /**
     * https://
     */
    public static boolean isHttpsUrl(String url) {
        return url != null && url.length() > 7
                && url.substring(0, 8).equalsIgnoreCase("https://");
    }

    /**
     * javascript:confirm('JS');
     */
    public static boolean isJavascriptUrl(String url) {
        return url != null && url.length() > 10
                && url.substring(0, 11).equalsIgnoreCase("javascript:");
    }

    /**
     * Returns true if it's a media file.
     * @param ext   File name extension (.mp4)
     */
    public static boolean isMediaFile(String ext) {
        if (ext == null || ext.length() < 1 || ext.charAt(0) != '.') {
            return false; // error
        }

        // video
        String extensions = ".webm|.mkv|.flv|.vob|.ogv|.drc|.dat|.mng"
                + "|.avi|.mts|.m2ts|.mov|.qt|.wmv|.yuv|.rm|.rmvb"
                + "|.asf|.amv|.mp4|.m4p|.m4v|.mpg|.mp2|.mpeg"
                + "|.mpe|.mpv|.m2v|.svi|.3gp|.3g2|.mxf|.roq"
                + "|.nsv|.flv|.f4v|.f4p|.f4a|.f4b|.m3u8";
        // The extension must start with '.', and the match is case-sensitive, so ".MP4" is
        // rejected.
        if (extensions.contains(ext)) {
            return true;
        }

        // Aa|Aac|Aax|Act|
        // Aiff|Amr|Ape|Au|
        // Awb|Dct|Dvf|Dss|
        // Flac|Gsm|Iklax|Ivs|
        // M4a|M4b|M4p|Mmf|
        // Mp3|Mpc|Msv|Nsf|
        // Ogg|Oga|Mogg|Opus|
        // Ra|Rm|Raw|Sln|
        // Tta|Vox|Wav|Wma|
        // Wv|8svx
        extensions = ".aa|.aac|.aax|.act"
                + "|.aiff|.amr|.ape|.au"
                + "|.awb|.dct|.dvf|.dss"
                + "|.flac|.gsm|.iklax|.ivs"
                + "|.m4a|.m4b|.m4p|.mmf"
                + "|.mp3|.mpc|.msv|.nsf"
                + "|.ogg|.oga|.mogg|.opus"
                + "|.ra|.rm|.raw|.sln"
                + "|.tta|.vox|.wav|.wma"
                + "|.wv|.8svx";
        return extensions.contains(ext);
    }

    /**
     * http:// or https://
     */
    public static boolean hasHttpScheme(String url) {
        return url != null && url.length() > 6
                && (isHttpUrl(url) || isHttpsUrl(url));
    }

    /**
     * Returns true if the URL is recognized by the parser as valid.
     */
    public static boolean isValidUrl(String url) {
        return UrlParser.create(url).isValid();
    }

    /**
     * view-source:
     */
    public static boolean isViewSource(String url) {
        return url != null && url.length() > 12
                && url.substring(0, 12).equalsIgnoreCase("view-source:");
    }

    public static boolean isWhitespace(int codePoint) {
        // NO-BREAK SPACE (160) is listed because Character.isWhitespace treats non-breaking spaces
        // as non-whitespace.
        return codePoint == ' '    // space
                || codePoint == '\n'
                || codePoint == '\t'
                || codePoint == 160    // no-break space
                || Character.isWhitespace(codePoint);
    }

    /**
     * Punycode host to Unicode.
     */
    public static String toUnicodeHost(String host) {
        if (host == null || host.isEmpty()) return "";
        try {
            // IDN throws IllegalArgumentException on labels it cannot convert; the host is then
            // returned unchanged.
            host = IDN.toUnicode(host);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return host;
    }

    /**
     * Unicode host to punycode.
     */
    public static String toAsciiHost(String host) {
        if (host == null || host.isEmpty()) return "";
        try {
            // On a conversion failure the input host is returned as it was, after the trace is
            // printed.
            host = IDN.toASCII(host);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return host;
    }

    /** The host that per-site settings are kept under. */
    public static String getDomain(String url) {
        // getHost already returns "" when no host is found.
        return getHost(url);
    }

    /** The URL as shown to people: its host and path decoded. */
    public static String toDisplayUrl(String url) {
        // Only http(s) URLs are changed, as decodeIdnHost returns others as given.
        return decodeIdnHost(url);
    }
}
