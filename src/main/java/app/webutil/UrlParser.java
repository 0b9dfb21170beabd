/*
 * Splits one trimmed URL string into scheme, user info, host, port, path, query and fragment, and
 * stores each part as a public { start, end } index pair into url. The constructor runs parse,
 * which fills the ranges from the right end inward and then stores the result of checkValidity in
 * validUrl. checkValidity and isValidHost read those ranges, so they give meaningful answers only
 * after parsing. The getters turn ranges into substrings and lowercase the scheme and host.
 */
package app.webutil;

import java.util.Locale;

public class UrlParser {
	public final String url;
	public int[] schemeRange;
	public int[] userInfoRange;
	public int[] hostRange;
	public int[] portRange;
	public int[] pathRange;
	public int[] queryRange;
	public int[] fragmentRange;
	public boolean validUrl;

	public UrlParser(String url) {
		// Trimming happens before any index is computed, so every range refers to the trimmed
		// string, not to the argument.
		this.url = (url == null) ? null : url.trim();
		parse();
	}

	public static UrlParser create(String url) {
		return new UrlParser(url);
	}

	public final boolean checkValidity() {
		// The URL must be a non-empty string.
		if (url == null || url.isEmpty()) {
			return false;
		}
		// URLs with whitespace are generally not valid with a few exceptions.
		int whiteAt = UrlUtils.indexOfWhitespace(url, 0);
		String scheme = getScheme();
		// Rules for URLs with a scheme.
		if (scheme != null) {
			// Common URI schemes must have a host.
			if ("http".equals(scheme) || "https".equals(scheme) || "ftp".equals(scheme)) {
				// No whitespace may come at or before the start of the host, and
				// the host must not contain reserved characters.
				if (hostRange == null || (whiteAt >= 0 && whiteAt <= hostRange[0]) || UrlCharacters.containsAnyListed(getHost(), new int[] { '!', '#', '$', '%', '&', '\'', '(', ')', '*', '+',
						',', '/', ';', '<', '=', '>', '?', '@', '\\', '^', '_', '`', '{', '|', '}', '~' })) {
					return false;
				}
				return true;
			}
			// Generic URI without authority.
			if (pathRange != null && pathRange[0] == schemeRange[1] + 1) {
				if ("javascript".equals(scheme) || "data".equals(scheme)) {
					return true;
				}
				// Letters and '-'.
				if ("about".equals(scheme) && (pathRange[0] == pathRange[1]
						|| UrlCharacters.consistsOfListed(getPath(), 3, new int[] { '-' }))) {
					return true;
				}
				if ("view-source".equals(scheme)
						|| "magnet".equals(scheme)
						|| "sms".equals(scheme)
						|| "tel".equals(scheme)
						|| "mailto".equals(scheme)
						|| "geo".equals(scheme)
						|| "tg".equals(scheme)) {
					return true;
				}
				return false;
			}
			// Other URLs with a scheme must not contain whitespace.
			return whiteAt < 0;
			// Rules for URLs without a scheme.
		} else {
			if (pathRange == null) {
				return false;
			}
			// Whitespace before the path is not allowed in URLs without scheme.
			if (whiteAt > 0 && whiteAt < pathRange[0]) {
				return false;
			}
			// URLs without scheme must have a valid host.
			return isValidHost(getHost());
		}
	}

	// Returns the substring defined by given range, or null if that range does not exist.
	public final String getSubstring(int[] range) {
		// A reversed or too-short range yields null rather than an exception, while an empty range
		// such as { 5, 5 } yields "".
		if (range == null || range.length < 2 || range[1] < range[0]) {
			return null;
		}
		return url.substring(range[0], range[1]);
	}

	// Creates an array { start, end } from the given indices, or returns null if
	// they do not form a valid range.
	public final int[] range(int index1, int index2) {
		if (index1 >= 0 && index2 >= index1) {
			return new int[] { index1, index2 };
		}
		return null;
	}

	public String getFileExtension() {
		return getSubstring(getFileExtensionRange());
	}

	public int[] getFileExtensionRange() {
		int[] r = getLastPathComponentRange();
		if (r == null) {
			return null;
		}
		// The returned range starts at the dot, so for the path "/img/logo.png" the extension is
		// ".png". A trailing dot fails because consistsOf rejects the empty string after it.
		int i = url.lastIndexOf('.', r[1]);
		// The extension consists of letters and digits.
		if (i >= r[0] && UrlCharacters.consistsOf(url.substring(i + 1, r[1]), 7)) {
			return range(i, r[1]);
		}
		return null;
	}

	public String getFragment() {
		return getSubstring(fragmentRange);
	}

	public String getHost() {
		String host = getSubstring(hostRange);
		if (host == null) {
			return null;
		}
		return host.toLowerCase(Locale.ROOT);
	}

	public int[] getHostRange() {
		return hostRange;
	}

	public String getLastPathComponent() {
		return getSubstring(getLastPathComponentRange());
	}

	public int[] getLastPathComponentRange() {
		if (pathRange == null) {
			return null;
		}
		int end = pathRange[1];
		// A single trailing slash is ignored, so for the path "/a/b/" the component is "b". The
		// search never goes left of the path start.
		if (end > 0 && url.charAt(end - 1) == '/') {
			end--;
		}
		return range(Math.max(pathRange[0], url.lastIndexOf('/', end - 1) + 1), end);
	}

	public String getPath() {
		return getSubstring(pathRange);
	}

	public String getPort() {
		return getSubstring(portRange);
	}

	public String getQuery() {
		return getSubstring(queryRange);
	}

	public String getScheme() {
		if (!hasScheme()) {
			return null;
		}
		String scheme = getSubstring(schemeRange);
		if (scheme != null) {
			return scheme.toLowerCase(Locale.ROOT);
		}
		return null;
	}

	public String getUserInfo() {
		return getSubstring(userInfoRange);
	}

	public boolean hasScheme() {
		return schemeRange != null;
	}

	// Splits the string into URL parts and then checks the validity of the URL.
	public final void parse() {
		if (url == null || url.isEmpty()) {
			schemeRange = userInfoRange = hostRange = portRange = pathRange = queryRange = fragmentRange = null;
			validUrl = false;
			return;
		}
		int end = url.length();
		int start = 0;
		int i;
		schemeRange = hostRangeOf(0, url.indexOf(':', 0));
		if (schemeRange != null) {
			start = schemeRange[1] + 1;
			i = start + 1;
			// Only a scheme followed by "//" has an authority. Anything else after the colon
			// becomes the whole path, and parsing stops here.
			if (i >= end || url.charAt(start) != '/' || url.charAt(i) != '/') {
				pathRange = range(start, end);
				validUrl = checkValidity();
				return;
			}
			start = start + 2;
		}
		if (start >= end) {
			// Nothing follows the "//" after the scheme.
			validUrl = checkValidity();
			return;
		}
		// Parts are cut off from the right: fragment, then query, then path, each one shrinking
		// end. The stored start is then moved past the '#' or '?'. A '?' after the '#' gives a
		// start beyond end, so range returns null and no query is recorded.
		fragmentRange = range(url.lastIndexOf('#', end), end);
		if (fragmentRange != null) {
			end = fragmentRange[0];
			fragmentRange[0]++;
		}
		queryRange = range(url.indexOf('?', start), end);
		if (queryRange != null) {
			end = queryRange[0];
			queryRange[0]++;
		}
		pathRange = range(url.indexOf('/', start), end);
		if (pathRange != null) {
			end = pathRange[0];
		} else {
			// With no '/', the path is an empty range at the host's end, so getPath returns ""
			// instead of null.
			pathRange = new int[] { end, end };
		}
		i = url.lastIndexOf(':', end);
		if (i > 0 && i < end && (i + 1 == end || UrlCharacters.consistsOf(url.substring(i + 1, end), 4))) {
			portRange = range(i + 1, end);
			if (portRange != null) {
				end = portRange[0] - 1;
			}
		}
		// The '@' must lie at or before end, inside the authority, so an '@' in the path or query
		// is not taken as user info.
		i = url.indexOf('@', start);
		if (i > 0 && i <= end) {
			userInfoRange = range(start, i);
			if (userInfoRange != null) {
				start = userInfoRange[1] + 1;
			}
		}
		hostRange = range(start, end);
		validUrl = checkValidity();
	}

	public final boolean isIpv4Address(String address) {
		if (address == null || address.length() < 7) {
			return false;
		}
		final int n = address.length();
		int parts = 1;
		int part = 0;
		for (int i = 0; i < n; i++) {
			int c = address.charAt(i);
			if (c >= '0' && c <= '9') {
				c = c - '0';
				part = part * 10 + c;
				if (part > 255) {
					return false;
				}
			} else if (c == '.') {
				parts++;
				if (parts > 4) {
					return false;
				}
				part = 0;
			} else {
				return false;
			}
		}
		return parts == 4;
	}

	public final boolean isValidHost(String host) {
		if (host == null || host.isEmpty()) {
			return false;
		}
		// With a scheme, a host of lowercase letters and digits is accepted.
		if ("localhost".equals(host) || ((schemeRange != null) && UrlCharacters.consistsOf(host, 6))) {
			return true;
		}
		// IPv6 address: hexadecimal digits and ':'.
		if (host.charAt(0) == '[' && host.charAt(host.length() - 1) == ']') {
			return host.length() > 3 && UrlCharacters.consistsOfListed(host.substring(1, host.length() - 1), 8, new int[] { ':' });
		}
		int d = host.lastIndexOf('.');
		if (d == host.length() - 1 || host.charAt(0) == '.' || (d > 0 && host.contains(".."))) {
			return false;
		}
		// A host without a top-level domain still passes when the path is exactly "/", as in
		// "intranet/".
		if ("/".equals(getPath())) {
			return true;
		}
		if (d < 0) {
			return false;
		}
		String tld = host.substring(d + 1);
		// An all-digit last label sends the host to the IPv4 check; any other label is looked up
		// in TopLevelDomains.
		if (UrlCharacters.consistsOf(tld, 4)) {
			return isIpv4Address(host);
		}
		return TopLevelDomains.isValidTld(tld);
	}

	public boolean isValid() {
		return validUrl;
	}

	@Override
	public String toString() {
		return "UrlParser{" +
			"url='" + url + '\'' +
			", scheme=" + getScheme() +
			", userInfo=" + getUserInfo() +
			", host=" + getHost() +
			", port=" + getPort() +
			", path=" + getPath() +
			", lastPathComponent=" + getLastPathComponent() +
			", query=" + getQuery() +
			", fragment=" + getFragment() +
			", validUrl=" + isValid() +
		'}';
	}

	// The first character must be a letter, the rest letters, digits, '+', '.' or '-'.
	public final int[] hostRangeOf(int start, int end) {
		if (end <= start || start < 0 || !UrlCharacters.matchesFlags(url.charAt(start), 3)) {
			return null;
		}
		if (!UrlCharacters.consistsOfListed(url.substring(start, end), 7, new int[] { '+', '.', '-' })) {
			return null;
		}
		// The whole prefix before the ':' is refused as a scheme when it is localhost, or when it
		// contains a '.' and parses as a valid URL on its own. In that case the ':' is later read
		// as a port separator instead.
		if (((end - start) == 9 && "localhost".equals(url.substring(start, end).toLowerCase(Locale.ROOT))) || (url.indexOf('.', start) < end && UrlParser.create(url.substring(start, end)).isValid())) {
			return null;
		}
		return range(start, end);
	}
}
