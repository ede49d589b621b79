package com.torrotra.security.basement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.Signature;
import java.security.cert.X509Certificate;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KeyStoreTest {

  static KeyStoreBuilder builder(String alias) {
    KeyStoreBuilder builder = new KeyStoreBuilder();
    builder.setAlgorithm("RSA");
    builder.setSignatureAlgorithm("SHA256withRSA");
    builder.setAlias(alias);
    builder.setPassword("secret");
    builder.setCommonName("test.example.com");
    builder.setOrganizationalUnit("Unit");
    builder.setOrganization("Org");
    builder.setCity("Paris");
    builder.setState("IDF");
    builder.setCountry("FR");
    return builder;
  }

  @Test
  void persistedStoreGivesBackAWorkingKeyPair(@TempDir File dir) throws Exception {
    String file = new File(dir, "test.jks").getAbsolutePath();
    KeyStoreBuilder builder = builder("me");
    builder.setIsPersist(true);
    builder.setPersistentLocation(file);
    builder.build();

    KeyStoreUtil util = new KeyStoreUtil();
    KeyPair pair = util.retrieveKeyPair(file, "me", "secret");
    Signature signer = Signature.getInstance("SHA256withRSA");
    signer.initSign(pair.getPrivate());
    signer.update("data".getBytes(StandardCharsets.UTF_8));
    byte[] signature = signer.sign();
    Signature verifier = Signature.getInstance("SHA256withRSA");
    verifier.initVerify(pair.getPublic());
    verifier.update("data".getBytes(StandardCharsets.UTF_8));
    assertTrue(verifier.verify(signature));

    KeyStore store = util.retrieveKeyStoreFromFile(file, "secret");
    X509Certificate cert = (X509Certificate) store.getCertificate("me");
    assertEquals("C=FR,ST=IDF,L=Paris,O=Org,OU=Unit,CN=test.example.com", cert.getSubjectX500Principal().getName());

    assertThrows(IOException.class, () -> util.retrieveKeyPair(file, "me", "wrong"));
    assertThrows(KeyStoreException.class, () -> util.retrieveKeyPair(file, "other", "secret"));
  }

  @Test
  void missingSettingsFail(@TempDir File dir) {
    KeyStoreBuilder noCountry = builder("me");
    noCountry.setCountry("");
    noCountry.setKeySize(-1);
    // the blank country is reported before the invalid key size is ever used
    assertEquals("country is empty or null", assertThrows(IllegalArgumentException.class, noCountry::build).getMessage());

    KeyStoreBuilder noLocation = builder("me");
    noLocation.setIsPersist(true);
    assertThrows(NullPointerException.class, noLocation::build);
    assertEquals(0, dir.list().length);
  }
}
