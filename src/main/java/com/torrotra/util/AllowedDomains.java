package com.torrotra.util;

import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

/**
 * Utility class is used for get cookie domain to store user session and checking of access policy
 */
@Deprecated
public class AllowedDomains implements IAllowedDomains {
    /**
     * System property that turns per-request cookie domains and URL host rewriting on or off; any
     * value other than "true" (case ignored) turns them off.
     */
    public static final String ENABLE_ALLOWED_DOMAIN = "enable.allowed.domains";
    public static final String SESSION_COOKIE_PROPERTY = "session.cookie.domain";
    public static final String ALLOW_ORIGIN_PROPERTY = "access.control.allow.origin";

    /**
     * Represents list of parsed (lower-case, trimmed) allowed domain names
     */
    protected Set<String> allowedDomains;

    private String sessionCookieDomain = null;

    private boolean enabled = true;

    public AllowedDomains() {
        init();
    }

    protected void init() {
        String enabledProp = System.getProperty(ENABLE_ALLOWED_DOMAIN);
        if (enabledProp != null) {
            enabled = Boolean.parseBoolean(enabledProp);
        }

        // Falls back to a built-in default when the property is unset, so this is never null here.
        sessionCookieDomain = System.getProperty(SESSION_COOKIE_PROPERTY, ".company.example");

        if (sessionCookieDomain == null) {
            throw new RuntimeException("session.cookie.domain value is NULL. Probably you have wrong JAVA_OPTS values. Add -Dsession.cookie.domain=.domain.com to VM options");
        }

        // get JAVA VM properties containing allowed domains from access.control.allow.origin variable
        String allowedOrigin = System.getProperty(ALLOW_ORIGIN_PROPERTY);

        if (allowedOrigin != null) {
            // Entries may be separated by spaces, pipes, commas or quotes. Runs of separators give
            // empty tokens, which the loop below drops; e.g. "a.com, b.com" yields {"a.com",
            // "b.com"}.
            String[] domains = allowedOrigin.split("[ |\\,\"']");
            allowedDomains = new HashSet<>();
            for (String s: domains) {
                if (StringUtils.isNotEmpty(s)) {
                    allowedDomains.add(s.toLowerCase().trim());
                }
            }
        }
    }

    @Override
    public boolean isAllowed(String origin) {
        return allowedDomains != null && allowedDomains.contains(extractBaseDomain(origin));
    }

    /**
     * Method for extract FQDN from full URL
     *
     * @param url - full URL
     *
     * @return Fully-Qualified Domain Name (lowercased)
     */
    public static String extractFQDN(String url) {
        if (StringUtils.isEmpty(url)) {
            return "";
        }

        int indexOfSlash = url.indexOf("//");
        indexOfSlash = indexOfSlash == -1 ? 0 : indexOfSlash + 2;
        int end = url.indexOf('/', indexOfSlash);
        end = end >= 0 ? end : url.length();
        int port = url.indexOf(':', indexOfSlash);
        end = (port > 0 && port < end) ? port : end;
        return url.substring(indexOfSlash, end).toLowerCase();
    }

    /**
     * Extract base domain name (the host without its first label) from the URL
     *
     * @param url - full URL
     *
     * @return base domain name
     */
    public static String extractBaseDomain(String url) {
        String host = extractFQDN(url);
        int startIndex = 0;
        int nextIndex = host.indexOf('.');
        int lastIndex = host.lastIndexOf('.');
        // Moves past each dot until only one dot remains ahead, keeping the last two labels; e.g.
        // "a.b.example.com" gives "example.com". A host with zero or one dot is returned whole.
        while (nextIndex < lastIndex) {
            startIndex = nextIndex + 1;
            nextIndex = host.indexOf('.', startIndex);
        }
        if (startIndex > 0) {
            return host.substring(startIndex).toLowerCase();
        } else {
            return host.toLowerCase();
        }
    }

    /**
     * @param request HttpServletRequest
     * @return cookie domain
     */
    @Override
    public String extractCookieDomain(HttpServletRequest request) {
        if (enabled && request.getRequestURL() != null) {
            String domain = extractFQDN(request.getRequestURL().toString());
            // The full request host becomes the cookie domain only when its base domain is listed;
            // otherwise the configured default is used.
            if (isAllowed(domain)) {
                return domain.toLowerCase();
            }
        }
        return sessionCookieDomain;
    }


    @Override
    public String replaceDomain(HttpServletRequest request, String url) {
        if (enabled && request.getRequestURL() != null) {
            String domainREQ = extractFQDN(request.getRequestURL().toString());
            String domainURL = extractFQDN(url);
            if (!StringUtils.isEmpty(domainREQ) && !StringUtils.isEmpty(domainURL)) {
                if (!domainREQ.equalsIgnoreCase(domainURL) && isAllowed(domainREQ)) {
                    // Only the first literal occurrence of the host is replaced; the rest of the URL
                    // keeps its case.
                    return StringUtils.replaceOnce(url, domainURL, domainREQ);
                }
            }
        }
        return url;
    }

    /**
     * @return true if allowed domains handling is enabled
     */
    @Override
    @Deprecated
    public boolean isEnabled() {
        return enabled;
    }
}
