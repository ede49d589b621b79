package com.torrotra.util;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

/**
 * Utility interface to help extract cookie domain
 */
public interface IAllowedDomains extends Serializable {
    /**
     * Checking of if domain in allowed list
     *
     * @param domain domain to check
     *
     * @return true, if allowed
     */
    public boolean isAllowed(String domain);

    /**
     * Returns the domain to set on the session cookie for this request.
     */
    public String extractCookieDomain(HttpServletRequest request);

    /**
     * Returns the URL with its host swapped for the request's host.
     */
    public String replaceDomain(HttpServletRequest request, String url);

    /**
     * @return true if allowed domains handling is enabled. Defaults to true.
     */
    @Deprecated
    default boolean isEnabled() {
        return true;
    }
}
