package com.torrotra.security.basement;

import com.torrotra.security.basement.exception.AuthVerificationException;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jws;
import io.jsonwebtoken.JwsHeader;
import io.jsonwebtoken.JwtBuilder;
import io.jsonwebtoken.JwtException;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Date;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.Validate;

public class JWTUtil {

    /**
     * Milliseconds: 3600 * 1000 = 3,600,000 ms, one hour. The product fits in int before widening
     * to long.
     */
    public static final long DEFAULT_JWT_EXPIRATION_TIME = 3600 * 1000; // 1 hour


    /**
     * Creates signed JWT
     * @param privateKey RSA private key object of the request sender, which is
     * used for signing. Must be not empty value.
     * @param jwtSubject JWT subject, parameter 'sub'
     * @param jwtIssuer JWT Issuer, parameter 'iss'
     * @param jwtClaim additional JWT claims, each entry added as a claim
     * @return the JWT (as String) with header, body and signed data (signature)
     * @deprecated replaced by {@link JWTUtil#createSignedJWT(PrivateKey, String, String, java.util.Map, PublicKey)}
     */
    @Deprecated
    public String createSignedJWT(
            PrivateKey privateKey,
            String jwtSubject,
            String jwtIssuer,
            Map<String, Object> jwtClaim) {

        // A null public key means the token carries no kid header.
        return createSignedJWT(privateKey, jwtSubject, jwtIssuer, jwtClaim, null);

    }

    /**
     * Creates signed JWT
     * @param privateKey RSA private key object of the request sender, which is
     * used for signing. Must be not empty value.
     * @param jwtSubject JWT subject, parameter 'sub'
     * @param jwtIssuer JWT Issuer, parameter 'iss'
     * @param jwtClaim additional JWT claims, each entry added as a claim
     * @param publicKey, the signer's public key. kid will be the Base64 encoded SHA1 sum of the
     * public key encoded format.
     * @return the JWT (as String) with header, body and signed data (signature)
     */
    public String createSignedJWT(
            PrivateKey privateKey,
            String jwtSubject,
            String jwtIssuer,
            Map<String, Object> jwtClaim, PublicKey publicKey) {

        // Only the key is required. Subject, issuer and claims may be null.
        Validate.notNull(privateKey, "RSA private key is null");

        JwtBuilder jwtBuilder = Jwts.builder();

        // Populate JWT claims
        jwtBuilder.setSubject(jwtSubject).setIssuer(jwtIssuer);
        // A null claim map adds nothing beyond subject, issuer and expiry.
        if (jwtClaim != null) {
            for (Map.Entry<String, Object> entry : jwtClaim.entrySet()) {
                jwtBuilder.claim(entry.getKey(), entry.getValue());
            }
        }

        // Set token expiration time
        jwtBuilder.setExpiration(new Date(new Date().getTime() + DEFAULT_JWT_EXPIRATION_TIME));

        // The kid header is set only when a public key is given, letting the receiver pick the
        // matching verification key.
        if (null != publicKey) {
            jwtBuilder.setHeaderParam(JwsHeader.KEY_ID, generateKeyId(publicKey));
        }

        // Sign JWT using the private key of the request sender
        return jwtBuilder.signWith(SignatureAlgorithm.RS512, privateKey).compact();

    }

    /**
     * Verifies JWT.
     * @param jwtString signed JWT String object. Must be not empty value.
     * @param publicKey Public key of the request sender used for JWT verification. Must be not NULL.
     * @return {@link Jws Jws<Claims>} object - the original JWT string and body of the JWT (claims)
     * @throws AuthVerificationException when parsing or verification of submitted JWT fails
     */
    public Jws<Claims> verifyJWT(
            String jwtString,
            Key publicKey) throws AuthVerificationException {

        // Both fail with Validate's runtime exceptions, not AuthVerificationException.
        Validate.notEmpty(jwtString, "jwt is null");
        Validate.notNull(publicKey, "RSA public key is null");

        try {
            // The signature is checked while parsing. The checks below then require the expiry to
            // be strictly after now and the header to name RS512, so a token signed with any other
            // algorithm is rejected.
            Jws<Claims> jws = Jwts.parser().setSigningKey(publicKey).parseClaimsJws(jwtString);

            // Check received JWT expiration time; a token without one is rejected too
            Date expiration = jws.getBody().getExpiration();
            if (expiration == null || !new Date().before(expiration))
                throw new AuthVerificationException("JWT has expired");

            // Check signing algorithm
            if(!SignatureAlgorithm.RS512.name().equals(jws.getHeader().getAlgorithm())) {
                // Unsupported signing algorithm
                throw new AuthVerificationException("Invalid JWT algorithm: " + jws.getHeader().getAlgorithm());
            }

            // Reached only for an RS512 token that has not expired.
            return jws;

        } catch (JwtException e) {
            // Rethrow any JWT exceptions as AuthVerificationException
            throw new AuthVerificationException("Verify JWT failed", e);
        }

    }

    /**
     * Creates signed JWT with HMAC-SHA512
     * @param secret HMAC shared secret that is used for JWT signing/validation. Must be not empty value.
     * @param jwtSubject JWT subject, parameter 'sub'.
     * @param jwtIssuer JWT Issuer, parameter 'iss'.
     * @param jwtClaim additional JWT claims, each entry added as a claim.
     * @return the JWT (as String) with header, body and signed data (signature)
     */
    public String createSignedJWT(
            String secret,
            String jwtSubject,
            String jwtIssuer,
            Map<String, Object> jwtClaim) {

        // A null secret is rejected up front with IllegalArgumentException.
        if (secret == null) {
            throw new IllegalArgumentException("HMAC shared key is null");
        }

        JwtBuilder jwtBuilder = Jwts.builder();

        // Populate JWT claims
        jwtBuilder.setSubject(jwtSubject).setIssuer(jwtIssuer);
        if (jwtClaim != null) {
            for (Map.Entry<String, Object> entry : jwtClaim.entrySet()) {
                jwtBuilder.claim(entry.getKey(), entry.getValue());
            }
        }

        // Set token expiration time
        jwtBuilder.setExpiration(new Date(new Date().getTime() + DEFAULT_JWT_EXPIRATION_TIME));

        // Sign JWT using the shared key
        return jwtBuilder.signWith(SignatureAlgorithm.HS512, secret).compact();

    }

    /**
     * Verifies JWT signed using HMAC-SHA512
     * @param jwtString signed JWT String object. Must be not NULL.
     * @param secret Secret shared with the request sender used for JWT signing and verification.
     * Must be not NULL.
     * @return {@link Jws Jws<Claims>} object - the original JWT string and body of the JWT (claims)
     * @throws AuthVerificationException when parsing or verification of submitted JWT fails
     */
    public Jws<Claims> verifyJWT(
            String jwtString,
            String secret) throws AuthVerificationException {

        // Unlike the RSA variant, null inputs here raise AuthVerificationException.
        if (jwtString == null) {
            throw new AuthVerificationException("jwt is null");
        }

        if (secret == null) {
            throw new AuthVerificationException("HMAC shared secret is null");
        }

        try {
            // Unlike the RSA variant, there is no explicit expiry check after parsing. Only the
            // algorithm is checked here.
            Jws<Claims> jws = Jwts.parser().setSigningKey(secret).parseClaimsJws(jwtString);

            // Check signing algorithm
            if(!SignatureAlgorithm.HS512.name().equals(jws.getHeader().getAlgorithm())) {
                // Unsupported signing algorithm
                throw new AuthVerificationException("Invalid JWT algorithm: " + jws.getHeader().getAlgorithm());
            }

            return jws;

        } catch (JwtException e) {
            // Rethrow any JWT exceptions as AuthVerificationException
            throw new AuthVerificationException("Verify JWT failed", e);
        }
    }

    /**
     * The kid is Base64 of SHA-1 over the key's encoded form. The 20-byte digest gives a
     * 28-character string ending in one '='. The same key always yields the same kid.
     */
    private String generateKeyId(PublicKey publicKey) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] encoded = publicKey.getEncoded();
            byte[] thedigest = md.digest(encoded);
            return Base64.encodeBase64String(thedigest);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-1, so this exception is not expected.
            throw new IllegalStateException("SHA-1 is not a valid algorithm, this \"can't happen\"", e);
        }
    }
}
