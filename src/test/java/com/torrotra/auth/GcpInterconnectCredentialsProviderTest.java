package com.torrotra.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cloud.CloudSignInStandIn;

import com.amazonaws.SdkClientException;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSSessionCredentials;
import com.torrotra.security.basement.KeyStoreBuilder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Google's token service and AWS STS are the stand-ins of stubs/; jdk.net.hosts.file maps the STS
 * host of us-east-1 to this machine.
 */
class GcpInterconnectCredentialsProviderTest {

  private static final String ROLE_ARN = "arn:aws:iam::123456789012:role/demo";
  private static final String EMAIL = "reader@demo-project.iam.gserviceaccount.com";
  private static CloudSignInStandIn standIn;

  @BeforeAll
  static void startStandIn() throws Exception {
    Path store = Path.of("target", "sts.jks").toAbsolutePath();
    KeyStoreBuilder builder = new KeyStoreBuilder();
    builder.setAlgorithm("RSA");
    builder.setSignatureAlgorithm("SHA256withRSA");
    builder.setAlias("sts");
    builder.setPassword("changeit");
    builder.setCommonName("sts.us-east-1.amazonaws.com");
    builder.setOrganizationalUnit("Test");
    builder.setOrganization("Test");
    builder.setCity("Seattle");
    builder.setState("WA");
    builder.setCountry("US");
    builder.setIsPersist(true);
    builder.setPersistentLocation(store.toString());
    KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    keys.init(builder.build(), "changeit".toCharArray());
    SSLContext tls = SSLContext.getInstance("TLS");
    tls.init(keys.getKeyManagers(), null, null);
    System.setProperty("javax.net.ssl.trustStore", store.toString());
    System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
    System.setProperty("javax.net.ssl.trustStoreType", "JKS");
    standIn = new CloudSignInStandIn(443, tls);

    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
    generator.initialize(2048);
    String pem = "-----BEGIN PRIVATE KEY-----\\n"
        + Base64.getEncoder().encodeToString(generator.generateKeyPair().getPrivate().getEncoded())
        + "\\n-----END PRIVATE KEY-----\\n";
    Files.writeString(Path.of(System.getenv("GOOGLE_APPLICATION_CREDENTIALS")), "{\"type\": \"service_account\","
        + "\"project_id\": \"demo-project\", \"private_key_id\": \"key-1\", \"private_key\": \"" + pem + "\","
        + "\"client_email\": \"" + EMAIL + "\", \"client_id\": \"1234567890\","
        + "\"token_uri\": \"http://localhost:" + standIn.googlePort() + "/token\"}");
  }

  @AfterAll
  static void stopStandIn() {
    standIn.close();
  }

  private static List<Path> tokenFiles() throws Exception {
    try (Stream<Path> files = Files.list(Path.of(System.getProperty("java.io.tmpdir")))) {
      return files.filter(f -> f.getFileName().toString().matches("token\\d+\\.tmp")).collect(Collectors.toList());
    }
  }

  @Test
  void googleIdentityBuysAwsSessionCredentials() throws Exception {
    GcpInterconnectCredentialsProvider provider = new GcpInterconnectCredentialsProvider(ROLE_ARN, "us-east-1");
    List<Path> tokenFiles = tokenFiles();
    AWSCredentials credentials = provider.getCredentials();
    List<Path> written = tokenFiles();
    written.removeAll(tokenFiles);
    assertEquals(1, written.size());
    assertEquals(PosixFilePermissions.fromString("rw-------"), Files.getPosixFilePermissions(written.get(0)));

    String sessionToken = ((AWSSessionCredentials) credentials).getSessionToken();
    assertTrue(sessionToken.startsWith("sub=" + EMAIL + ";aud=" + EMAIL + ";"), sessionToken);
    assertEquals(CloudSignInStandIn.accessKeyIdFor(ROLE_ARN, "GoogleSession"), credentials.getAWSAccessKeyId());
    assertSame(credentials, provider.getCredentials());
    provider.refresh();
  }

  @Test
  void blankRoleOrRegionFails() {
    assertEquals("AWS role ARN must be set.", assertThrows(SdkClientException.class,
        () -> new GcpInterconnectCredentialsProvider(" ", "us-east-1").getCredentials()).getMessage());
    assertEquals("AWS region must be set.", assertThrows(SdkClientException.class,
        () -> new GcpInterconnectCredentialsProvider(ROLE_ARN, "").getCredentials()).getMessage());
  }
}
