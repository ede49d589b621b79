import com.torrotra.security.basement.JWTUtil;
import com.torrotra.security.basement.KeyStoreBuilder;
import com.torrotra.security.basement.KeyStoreUtil;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jws;

import java.io.File;
import java.security.KeyPair;
import java.util.Collections;

/**
 * Builds a key store file, reads its key pair back, then signs and verifies a JWT with it.
 */
public class Example {

  public static void main(String[] args) throws Exception {
    File keyStoreFile = File.createTempFile("example", ".jks");
    keyStoreFile.deleteOnExit();

    KeyStoreBuilder builder = new KeyStoreBuilder();
    builder.setAlgorithm("RSA");
    builder.setSignatureAlgorithm("SHA256withRSA");
    builder.setAlias("example");
    builder.setPassword("changeit");
    builder.setCommonName("example.com");
    builder.setOrganizationalUnit("Security");
    builder.setOrganization("Example");
    builder.setCity("London");
    builder.setState("England");
    builder.setCountry("GB");
    builder.setIsPersist(true);
    builder.setPersistentLocation(keyStoreFile.getAbsolutePath());
    builder.build();

    KeyPair keyPair = new KeyStoreUtil().retrieveKeyPair(keyStoreFile.getAbsolutePath(), "example", "changeit");

    JWTUtil jwtUtil = new JWTUtil();
    String jwt = jwtUtil.createSignedJWT(keyPair.getPrivate(), "alice", "example-issuer",
        Collections.singletonMap("role", "admin"), keyPair.getPublic());
    Jws<Claims> verified = jwtUtil.verifyJWT(jwt, keyPair.getPublic());

    System.out.println("subject: " + verified.getBody().getSubject());
    System.out.println("role: " + verified.getBody().get("role"));
    System.out.println("kid: " + verified.getHeader().getKeyId());
  }
}
