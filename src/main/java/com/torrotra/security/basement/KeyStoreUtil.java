package com.torrotra.security.basement;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;

import org.apache.commons.lang3.Validate;

public class KeyStoreUtil {

    /**
     * Retrieves key pair from the key store file
     *
     * @param keyStoreFile key store file containing private key, matched
     *            public certificate and Certificate Authority certificate chain.
     *            Must be in java key store (JKS) format.
     * @param alias the alias name used to store the certificate and key in the
     *            file. Must be not null value.
     * @param password the password for the key store file. Must be not null value.
     * @return RSA public/private key pair instance from the key store file
     * @throws UnrecoverableKeyException
     * @throws NoSuchAlgorithmException
     * @throws KeyStoreException
     * @throws IOException
     * @throws CertificateException
     */
    public KeyPair retrieveKeyPair(String keyStoreFile, String alias, String password)
            throws UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException, IOException, CertificateException {

        // The store password is also used as the key password. This works only when both are the
        // same, as with stores written by KeyStoreBuilder.
        KeyStore keyStore = retrieveKeyStoreFromFile(keyStoreFile, password);

        return retrieveKeyPair(keyStore, alias, password);
    }

    /**
     * Retrieves key pair from the key store object
     * 
     * @param keyStore Key Store object containing private key, matched
     *            public certificate.
     * @param alias the alias name used to store the certificate and key in the
     *            file. Must be not null value.
     * @param password the password for the key store file. Must be not null value.
     * @return RSA public/private key pair instance from the key store file
     * @throws UnrecoverableKeyException
     * @throws NoSuchAlgorithmException
     * @throws KeyStoreException
     */
    public KeyPair retrieveKeyPair(KeyStore keyStore, String alias, String password)
            throws UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException {

        // Alias and password are checked before the store. A null store with a valid alias still
        // fails, only with a different message.
        Validate.notEmpty(alias, "alias is empty or null");
        Validate.notEmpty(password, "password is empty or null");
        Validate.notNull(keyStore, "Input key store is null");

        // A wrong password throws UnrecoverableKeyException. A missing alias gives null, and a
        // non-private-key entry is not a PrivateKey; both end in the KeyStoreException below.
        Key key = keyStore.getKey(alias, password.toCharArray());
        if (key instanceof PrivateKey) {
            // The public key comes from the entry's certificate, not from the private key.
            PublicKey pubKey = getPublicKey(keyStore, alias);
            // Return key pair
            return new KeyPair(pubKey, (PrivateKey) key);
        } else {
            throw new KeyStoreException("private key is not stored");
        }

    }

    /**
     * Loads key store object from the file
     * 
     * @param keyStoreFile key store file containing private key, matched
     *            public certificate and Certificate Authority certificate chain.
     *            Must be in java key store (JKS) format.
     * @param password the password for the key store file. Must be not null value.
     * @return loads and returns key store object
     * @throws CertificateException
     * @throws NoSuchAlgorithmException
     * @throws IOException
     * @throws KeyStoreException
     */
    public KeyStore retrieveKeyStoreFromFile(String keyStoreFile, String password) throws CertificateException, NoSuchAlgorithmException, IOException, KeyStoreException {
        Validate.notEmpty(keyStoreFile, "key store file is empty or null");
        Validate.notEmpty(password, "password is empty or null");
        try (FileInputStream keyStream = new FileInputStream(keyStoreFile)) {
            // Only JKS is accepted. Files in other formats fail in load().
            KeyStore keystore = KeyStore.getInstance(KeyStoreBuilder.DEFAULT_KEYSTORE_TYPE);
            keystore.load(keyStream, password.toCharArray());
            return keystore;
        }
    }

    /***
     *  Returns public key for a certificate alias
     * @param keyStore Key Store object
     * @param alias the alias name used to store the certificate and key in the
     *            file. Must be not null value.
     * @return Key object
     * @throws KeyStoreException
     */
    private PublicKey getPublicKey(KeyStore keyStore, String alias) throws KeyStoreException {
        // For a key entry this is the first certificate of its chain. The entry is known to exist
        // here, because a private key was found under this alias.
        Certificate cert = keyStore.getCertificate(alias);

        // Return public key
        return cert.getPublicKey();

    }
}
