/*
 * Checks a string against the public suffix data that Guava carries.
 */
package app.webutil;

import com.google.common.net.InternetDomainName;

/**
 * Top-level domains, from the public suffix list that Guava carries.
 */
public class TopLevelDomains {

    public static boolean isValidTld(String tld) {
        // isValid runs first, so from, which rejects malformed names, is never given one.
        return InternetDomainName.isValid(tld) && InternetDomainName.from(tld).isPublicSuffix();
    }
}
