/*
 * Checks how `AllowedDomains` picks a cookie domain and rewrites URLs from the host of the request
 * URL and the allowed-origin list set in system properties, plus its static host and base-domain
 * parsers.
 */
package com.torrotra.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class AllowedDomainsTest {

  /**
   * Only `getRequestURL` is stubbed, so any other request method returns Mockito's default (null).
   */
  private static HttpServletRequest request(String url) {
    HttpServletRequest request = mock(HttpServletRequest.class);
    when(request.getRequestURL()).thenReturn(new StringBuffer(url));
    return request;
  }

  /**
   * System properties are shared by the whole JVM, so each test's settings are cleared to keep
   * them from reaching the next test.
   */
  @AfterEach
  void clearProperties() {
    System.clearProperty(AllowedDomains.ENABLE_ALLOWED_DOMAIN);
    System.clearProperty(AllowedDomains.SESSION_COOKIE_PROPERTY);
    System.clearProperty(AllowedDomains.ALLOW_ORIGIN_PROPERTY);
  }

  @Test
  void cookieDomainAndUrlFollowTheAllowedList() {
    System.setProperty(AllowedDomains.ALLOW_ORIGIN_PROPERTY, "example.com, other.org");
    System.setProperty(AllowedDomains.SESSION_COOKIE_PROPERTY, ".default.com");
    AllowedDomains domains = new AllowedDomains();

    // Host App.example.com is lower-cased and its base domain example.com is in the list, so the
    // full host is returned; evil.net is not listed, so the session-cookie property .default.com
    // is used instead.
    assertEquals("app.example.com", domains.extractCookieDomain(request("https://App.example.com/x")));
    assertEquals(".default.com", domains.extractCookieDomain(request("https://evil.net/")));
    assertEquals("https://app.example.com/path",
        domains.replaceDomain(request("https://app.example.com/x"), "https://www.other.org/path"));
    // Only the host of the target URL is swapped; the path keeps its case and the same host text
    // inside the query stays.
    assertEquals("https://app.example.com/Path?back=www.other.org",
        domains.replaceDomain(request("https://app.example.com/x"), "https://www.other.org/Path?back=www.other.org"));
    // A request from a host that is not allowed leaves the target URL unchanged.
    assertEquals("https://www.other.org/Path",
        domains.replaceDomain(request("https://evil.net/"), "https://www.other.org/Path"));
  }

  @Test
  void disabledGivesTheDefaultDomain() {
    System.setProperty(AllowedDomains.ALLOW_ORIGIN_PROPERTY, "example.com");
    System.setProperty(AllowedDomains.ENABLE_ALLOWED_DOMAIN, "false");
    AllowedDomains domains = new AllowedDomains();

    // No session-cookie property is set here, so .company.example is the default domain given when
    // the feature is disabled.
    assertEquals(".company.example", domains.extractCookieDomain(request("https://app.example.com/x")));
    assertEquals("https://www.other.org/", domains.replaceDomain(request("https://app.example.com/x"), "https://www.other.org/"));
  }

  @Test
  void hostAndBaseDomainAreExtracted() {
    // Scheme, port and path are dropped and the host is lower-cased; the base domain keeps the
    // last two labels, and a single-label host without a scheme still parses.
    assertEquals("a.b.example.com", AllowedDomains.extractFQDN("https://A.b.Example.com:8443/path/x"));
    assertEquals("example.com", AllowedDomains.extractBaseDomain("https://a.b.example.com:8443/path"));
    assertEquals("localhost", AllowedDomains.extractBaseDomain("localhost:80"));
    assertEquals("", AllowedDomains.extractFQDN(null));
  }
}
