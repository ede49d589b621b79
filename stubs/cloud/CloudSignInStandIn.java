/*
 * Stand-in, not the real services: a plain loopback replacement for two sign-in services that
 * can't be had here, used by the tests of GcpInterconnectCredentialsProvider.
 * - Google's OAuth token endpoint (HTTP, path /token): takes a service account's jwt-bearer
 *   assertion and answers with an ID token whose sub is the assertion's iss and whose aud is its
 *   target_audience.
 * - AWS STS AssumeRoleWithWebIdentity (HTTPS): takes the web identity token and answers with
 *   session credentials derived from the role ARN, the session name and the token's sub and aud.
 * JDK only; it checks no signature and keeps no state between requests.
 */
package cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLContext;

public class CloudSignInStandIn implements AutoCloseable {

  private static final String STS_NAMESPACE = "https://sts.amazonaws.com/doc/2011-06-15/";
  private static final long LIFETIME_SECONDS = 3600;

  private final HttpServer google;
  private final HttpsServer sts;
  private final byte[] idTokenKey = new byte[32];

  /**
   * Starts the token endpoint on a free loopback port and STS on the given loopback port, served
   * over TLS with the given context.
   */
  public CloudSignInStandIn(int stsPort, SSLContext stsTls) throws IOException {
    // The ID token is signed with HS256 under a random key made per instance, and its iss is this
    // loopback server; real Google ID tokens are RS256-signed with Google's published keys and
    // name Google as issuer.
    new SecureRandom().nextBytes(idTokenKey);
    InetAddress loopback = InetAddress.getLoopbackAddress();
    google = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
    google.createContext("/token", this::issueIdToken);
    google.start();
    sts = HttpsServer.create(new InetSocketAddress(loopback, stsPort), 0);
    sts.setHttpsConfigurator(new HttpsConfigurator(stsTls));
    sts.createContext("/", this::assumeRoleWithWebIdentity);
    sts.start();
  }

  public int googlePort() {
    return google.getAddress().getPort();
  }

  /**
   * The access key id that STS hands out for a role ARN and session name.
   */
  public static String accessKeyIdFor(String roleArn, String roleSessionName) {
    // Derived from a hash, so the same role ARN and session name always give the same key id; real
    // STS issues a new key id on each call.
    return "ASIA" + hash(roleArn + "/" + roleSessionName).substring(0, 16);
  }

  @Override
  public void close() {
    google.stop(0);
    sts.stop(0);
  }

  private void issueIdToken(HttpExchange exchange) throws IOException {
    Map<String, String> form = readForm(exchange);
    String assertion = form.get("assertion");
    if (!"urn:ietf:params:oauth:grant-type:jwt-bearer".equals(form.get("grant_type")) || assertion == null) {
      respond(exchange, 400, "application/json", "{\"error\":\"invalid_grant\"}");
      return;
    }
    long now = Instant.now().getEpochSecond();
    String header = encode("{\"alg\":\"HS256\",\"typ\":\"JWT\"}");
    String payload = encode("{\"iss\":\"http://localhost:" + googlePort() + "\",\"sub\":\"" + claim(assertion, "iss")
        + "\",\"aud\":\"" + claim(assertion, "target_audience") + "\",\"iat\":" + now
        + ",\"exp\":" + (now + LIFETIME_SECONDS) + "}");
    String idToken = header + "." + payload + "." + sign(header + "." + payload);
    respond(exchange, 200, "application/json", "{\"id_token\":\"" + idToken + "\"}");
  }

  private void assumeRoleWithWebIdentity(HttpExchange exchange) throws IOException {
    Map<String, String> form = readForm(exchange);
    String action = form.get("Action");
    String webIdentityToken = form.get("WebIdentityToken");
    if (!"AssumeRoleWithWebIdentity".equals(action)) {
      respond(exchange, 400, "text/xml", stsError("InvalidAction", "Could not find operation " + action));
      return;
    }
    // Only Action and WebIdentityToken are checked here; real STS also requires RoleArn and
    // RoleSessionName and answers with an error when either is missing.
    if (webIdentityToken == null) {
      respond(exchange, 400, "text/xml", stsError("MissingParameter", "WebIdentityToken is required"));
      return;
    }
    String roleArn = form.get("RoleArn");
    String sessionName = form.get("RoleSessionName");
    String subject = claim(webIdentityToken, "sub");
    String audience = claim(webIdentityToken, "aud");
    byte[] secret = new byte[30];
    new SecureRandom().nextBytes(secret);
    // The role ARN is only rewritten as text; unlike real STS, no role lookup or trust-policy
    // check against the token's issuer and audience takes place.
    String assumedRoleArn = roleArn.replace(":iam::", ":sts::").replace(":role/", ":assumed-role/") + "/" + sessionName;
    String body = "<AssumeRoleWithWebIdentityResponse xmlns=\"" + STS_NAMESPACE + "\">"
        + "<AssumeRoleWithWebIdentityResult>"
        + "<SubjectFromWebIdentityToken>" + subject + "</SubjectFromWebIdentityToken>"
        + "<Audience>" + audience + "</Audience>"
        + "<AssumedRoleUser><Arn>" + assumedRoleArn + "</Arn>"
        + "<AssumedRoleId>AROA" + hash(roleArn).substring(0, 16) + ":" + sessionName + "</AssumedRoleId></AssumedRoleUser>"
        + "<Credentials><AccessKeyId>" + accessKeyIdFor(roleArn, sessionName) + "</AccessKeyId>"
        + "<SecretAccessKey>" + Base64.getEncoder().encodeToString(secret) + "</SecretAccessKey>"
        + "<SessionToken>sub=" + subject + ";aud=" + audience + ";id=" + UUID.randomUUID() + "</SessionToken>"
        + "<Expiration>" + Instant.now().plusSeconds(LIFETIME_SECONDS) + "</Expiration></Credentials>"
        + "</AssumeRoleWithWebIdentityResult>"
        + "<ResponseMetadata><RequestId>" + UUID.randomUUID() + "</RequestId></ResponseMetadata>"
        + "</AssumeRoleWithWebIdentityResponse>";
    respond(exchange, 200, "text/xml", body);
  }

  private static String stsError(String code, String message) {
    return "<ErrorResponse xmlns=\"" + STS_NAMESPACE + "\"><Error><Type>Sender</Type><Code>" + code
        + "</Code><Message>" + message + "</Message></Error><RequestId>" + UUID.randomUUID()
        + "</RequestId></ErrorResponse>";
  }

  private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
    Map<String, String> form = new HashMap<>();
    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    for (String pair : body.split("&")) {
      int equals = pair.indexOf('=');
      if (equals > 0) {
        form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
      }
    }
    return form;
  }

  /**
   * Reads a string claim from the payload of a JWT, without checking its signature.
   */
  private static String claim(String jwt, String name) {
    String[] parts = jwt.split("\\.");
    String payload = parts.length > 1 ? new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8) : "";
    Matcher matcher = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(payload);
    return matcher.find() ? matcher.group(1) : "";
  }

  private static String encode(String json) {
    return Base64.getUrlEncoder().withoutPadding().encodeToString(json.getBytes(StandardCharsets.UTF_8));
  }

  private String sign(String content) {
    try {
      Mac mac = Mac.getInstance("HmacSHA256");
      mac.init(new SecretKeySpec(idTokenKey, "HmacSHA256"));
      return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(content.getBytes(StandardCharsets.UTF_8)));
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException(e);
    }
  }

  private static String hash(String text) {
    try {
      StringBuilder hex = new StringBuilder();
      for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
        hex.append(String.format("%02X", b));
      }
      return hex.toString();
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException(e);
    }
  }

  private static void respond(HttpExchange exchange, int status, String contentType, String body) throws IOException {
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", contentType);
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }
}
