package com.torrotra.credentials;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class SessionTokenTest {

  @Test
  void tokensRoundTripWithAndWithoutAppId() throws Exception {
    SessionToken parsed = SessionToken.deserializeFromString(
        new SessionToken(7L, "saml:1", "app", "jdoe", "John Doe", 1000L).serializeToString());
    assertEquals(7L, parsed.getUserId());
    assertEquals("saml:1", parsed.getSamlId());
    assertEquals("app", parsed.getAppId());
    assertEquals("jdoe", parsed.getScreenName());
    assertEquals("John Doe", parsed.getPrettyName());
    assertEquals(1000L, parsed.getCreationTime());

    SessionToken noApp = SessionToken.deserializeFromString(
        new SessionToken(7L, "saml", "jdoe", null, 1000L).serializeToString());
    assertNull(noApp.getAppId());
    assertEquals("", noApp.getPrettyName());
  }

  @Test
  void oldFormatParsesAndShortTokenFails() throws Exception {
    SessionToken old = SessionToken.deserializeFromString("8:saml:jdoe:John:2000");
    assertEquals(8L, old.getUserId());
    assertEquals("John", old.getPrettyName());
    assertEquals(2000L, old.getCreationTime());

    assertThrows(SessionTokenParsingException.class, () -> SessionToken.deserializeFromString("8:saml:jdoe:2000"));
  }
}
