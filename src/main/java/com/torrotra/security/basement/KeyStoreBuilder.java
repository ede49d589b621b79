package com.torrotra.security.basement;

import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.time.Instant;
import java.util.Date;

import org.apache.commons.lang3.Validate;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

public class KeyStoreBuilder {

    /**
     * Passed as the keysize argument of KeyPairGenerator.initialize, which for RSA counts bits, so
     * 2048 means a 2048-bit key.
     */
    public static final int DEFAULT_KEY_SIZE_BYTES = 2048;
    /**
     * Certificate validation period is about 3 years
     */
    public static final int DEFAULT_VALIDATION_TIME_IN_DAYS = 1096;

    /**
     * KeyStoreUtil loads files with this same type, so stores written here can be read back there.
     */
    public static final String DEFAULT_KEYSTORE_TYPE = "JKS";

    private String commonName;
    private String organizationalUnit;
    private String organization;
    private String city;
    private String state;
    private String country;
    private String alias;
    private String password;
    private String algorithm;
    private String signatureAlgorithm;
    private String persistentLocation;
    private int keySizeInBits = DEFAULT_KEY_SIZE_BYTES;
    /**
     * Counted in days. 1096 = 3 × 365 + 1, which covers one leap day.
     */
    private long validity = DEFAULT_VALIDATION_TIME_IN_DAYS;
    /**
     * Off by default, so build() returns an in-memory store and writes no file.
     */
    private boolean isPersist = false;

    /**
     * Set certificate validity time
     * @param validity number of days certificate is valid.
     */
    public void setValidity(long validity) {
        this.validity = validity;
    }

    /**
     * X500 name attribute of certificate
     * @param country
     */
    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * X500 name attribute of certificate
     * @param state
     */
    public void setState(String state) {
        this.state = state;
    }

    /**
     * X500 name attribute of certificate
     *
     * @param city
     */
    public void setCity(String city) {
        this.city = city;
    }

    /**
     * X500 name attribute of certificate
     * @param organization
     */
    public void setOrganization(String organization) {
        this.organization = organization;
    }

    /**
     * X500 name attribute of certificate
     * @param organizationalUnit
     */
    public void setOrganizationalUnit(String organizationalUnit) {
        this.organizationalUnit = organizationalUnit;
    }

    /**
     * X500 name attribute of certificate
     * @param commonName
     */
    public void setCommonName(String commonName) {
        this.commonName = commonName;
    }

    /**
     * Size of the key
     * @param keySizeInBits
     */
    public void setKeySize(int keySizeInBits) {
        this.keySizeInBits = keySizeInBits;
    }

    /**
     * Key Store attribute
     * @param alias
     */
    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * Sets Key Store password
     * @param password
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Key generation algorithm (RSA)
     * @param algorithm
     */
    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    /**
     * X500 certificate signature algorithm may differ from @algorithm
     * @param signatureAlgorithm
     */
    public void setSignatureAlgorithm(String signatureAlgorithm) {
        this.signatureAlgorithm = signatureAlgorithm;
    }

    /**
     * Key Store persistent location
     * @param persistentLocation
     */
    public void setPersistentLocation(String persistentLocation) {
        this.persistentLocation = persistentLocation;
    }

    /**
     * Flag that controls if Key Store should saved into @persistentLocation
     * @param isPersist
     */
    public void setIsPersist(boolean isPersist) {
        this.isPersist = isPersist;
    }

    /**
     * The provider instance is passed directly, so it need not be registered with Security.
     */
    private final JcaX509CertificateConverter jcaX509CertificateConverter = new JcaX509CertificateConverter()
            .setProvider(new BouncyCastleProvider());

    /**
     * {@link KeyStore} constructor that composite  the majority of other KeyStoreBuilder methods
     * @return {@link KeyStore} object
     * @throws KeyStoreException
     * @throws CertificateException
     * @throws NoSuchAlgorithmException
     * @throws IOException
     * @throws NoSuchProviderException
     * @throws InvalidKeyException
     * @throws SignatureException
     * @throws InvalidAlgorithmParameterException
     */
    public KeyStore build() throws KeyStoreException, CertificateException,
            NoSuchAlgorithmException, IOException, NoSuchProviderException,
            InvalidKeyException, SignatureException, InvalidAlgorithmParameterException {

        // Every name part, the alias and the password are checked before any key is generated. The
        // persistent location is checked only later, when persisting.
        Validate.notEmpty(algorithm,              "algorithm is empty or null");
        Validate.notEmpty(signatureAlgorithm,     "signatureAlgorithm is empty or null");
        Validate.notEmpty(alias,                  "alias is empty or null");
        Validate.notEmpty(password,               "password is empty or null");
        Validate.notEmpty(commonName,             "commonName is empty or null");
        Validate.notEmpty(organizationalUnit,     "organizationalUnit is empty or null");
        Validate.notEmpty(organization,           "organization is empty or null");
        Validate.notEmpty(city,                   "city is empty or null");
        Validate.notEmpty(state,                  "state is empty or null");
        Validate.notEmpty(country,                "country is empty or null");

        KeyStore keyStore = KeyStore.getInstance(DEFAULT_KEYSTORE_TYPE);
        // load(null, null) creates an empty store. A KeyStore must be loaded before setKeyEntry,
        // or it throws KeyStoreException.
        keyStore.load(null, null);

        KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(algorithm);
        // Throws NoSuchAlgorithmException if the algorithm or SHA1PRNG is unavailable.
        keyPairGenerator.initialize(keySizeInBits, SecureRandom.getInstance("SHA1PRNG"));

        KeyPair keyPair = keyPairGenerator.generateKeyPair();
        // setKeyEntry needs a certificate chain for a private key. Here it is a single self-signed
        // certificate.
        X509Certificate[] chain = new X509Certificate[1];
        chain[0] = generateSelfSignedCertificate(keyPair);
        PrivateKey privateKey = keyPair.getPrivate();
        // The same password protects the entry and the stored file, which is what
        // KeyStoreUtil.retrieveKeyPair(String, ...) expects.
        keyStore.setKeyEntry(alias, privateKey, password.toCharArray(), chain);

        if (isPersist) {
            // Checked only when persisting, after the key pair is generated. An empty location
            // fails here and writes nothing.
            Validate.notEmpty(persistentLocation, "key store persistent location is empty or null");
            // Replaces any existing file. The stream is closed even if store() fails.
            try (FileOutputStream fos = new FileOutputStream(persistentLocation)) {
                keyStore.store(fos, password.toCharArray());
            }
        }
        return keyStore;
    }

    /**
     * Self signed certificate generation method
     * @param keyPair key used to sign the certificate with
     * @return signed certificate
     * @throws CertificateException
     * @throws IOException
     * @throws NoSuchAlgorithmException
     */
    private X509Certificate generateSelfSignedCertificate(KeyPair keyPair) throws CertificateException,
            IOException, NoSuchAlgorithmException {

        final Instant now = Instant.now();
        final Date notBefore = Date.from(now);
        // Example: with the default validity, notAfter is 1096 days after the moment of building.
        final Date notAfter = Date.from(now.plus(Duration.ofDays(validity)));

        // The RDN order is CN, OU, O, L, ST, C. The same name is used as both issuer and subject,
        // which makes the certificate self-signed.
        final X500Name x500Name = new X500NameBuilder(BCStyle.INSTANCE)
                .addRDN(BCStyle.CN, this.commonName)
                .addRDN(BCStyle.OU, this.organizationalUnit)
                .addRDN(BCStyle.O, this.organization)
                .addRDN(BCStyle.L, this.city)
                .addRDN(BCStyle.ST, this.state)
                .addRDN(BCStyle.C, this.country)
                .build();

        // The serial is a random non-negative integer below 2^64.
        final JcaX509v3CertificateBuilder certificateBuilder = new JcaX509v3CertificateBuilder(
                x500Name,
                new BigInteger(64, SecureRandom.getInstance("SHA1PRNG")),
                notBefore,
                notAfter,
                x500Name,
                keyPair.getPublic()
        );

        ContentSigner contentSigner;
        try {
            // The signature algorithm must suit the generated key type. Otherwise building the
            // signer fails with OperatorCreationException.
            contentSigner = new JcaContentSignerBuilder(this.signatureAlgorithm)
                    .build(keyPair.getPrivate());
        } catch (OperatorCreationException e) {
            // Wrapped so build() needs no extra checked exception type.
            throw new CertificateException("Unable to build a content signer: " + e.getMessage(), e);
        }

        return this.jcaX509CertificateConverter.getCertificate(certificateBuilder.build(contentSigner));
    }
}
