package com.torrotra.security.basement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.torrotra.security.basement.exception.AuthVerificationException;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jws;

import java.security.KeyPair;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;

import org.junit.jupiter.api.Test;

class JWTUtilTest {

  private final JWTUtil jwtUtil = new JWTUtil();

  private static KeyPair keyPair(String alias) throws Exception {
    return new KeyStoreUtil().retrieveKeyPair(KeyStoreTest.builder(alias).build(), alias, "secret");
  }

  @Test
  void rs512TokenRoundTripsWithKeyId() throws Exception {
    KeyPair pair = keyPair("signer");
    String jwt = jwtUtil.createSignedJWT(pair.getPrivate(), "alice", "issuer", Map.of("role", "admin"), pair.getPublic());

    Jws<Claims> jws = jwtUtil.verifyJWT(jwt, pair.getPublic());
    assertEquals("alice", jws.getBody().getSubject());
    assertEquals("issuer", jws.getBody().getIssuer());
    assertEquals("admin", jws.getBody().get("role"));
    byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(pair.getPublic().getEncoded());
    assertEquals(Base64.getEncoder().encodeToString(sha1), jws.getHeader().getKeyId());
  }

  @Test
  void rs512RejectsForeignEditedAndHmacTokens() throws Exception {
    KeyPair pair = keyPair("signer");
    KeyPair other = keyPair("other");
    String jwt = jwtUtil.createSignedJWT(pair.getPrivate(), "alice", "issuer", null, pair.getPublic());
    int payload = jwt.indexOf('.') + 3;
    String edited = jwt.substring(0, payload) + (jwt.charAt(payload) == 'A' ? 'B' : 'A') + jwt.substring(payload + 1);

    assertThrows(AuthVerificationException.class, () -> jwtUtil.verifyJWT(jwt, other.getPublic()));
    assertThrows(AuthVerificationException.class, () -> jwtUtil.verifyJWT(edited, pair.getPublic()));
    String hmac = jwtUtil.createSignedJWT("shared", "alice", "issuer", null);
    assertThrows(AuthVerificationException.class, () -> jwtUtil.verifyJWT(hmac, pair.getPublic()));
  }

  @Test
  void hs512TokenRoundTripsAndRejectsWrongSecret() throws Exception {
    String jwt = jwtUtil.createSignedJWT("shared", "bob", "issuer", Map.of("n", 1));
    Jws<Claims> jws = jwtUtil.verifyJWT(jwt, "shared");
    assertEquals("bob", jws.getBody().getSubject());
    assertEquals(1, jws.getBody().get("n"));

    assertThrows(AuthVerificationException.class, () -> jwtUtil.verifyJWT(jwt, "other"));
    assertThrows(AuthVerificationException.class, () -> jwtUtil.verifyJWT(null, "shared"));
    assertThrows(IllegalArgumentException.class, () -> jwtUtil.createSignedJWT((String) null, "bob", "issuer", null));
  }
}
