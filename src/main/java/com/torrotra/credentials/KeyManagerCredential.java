package com.torrotra.credentials;

/**
 * Credential holding only an identifier, which stays null until setIdentifier is called.
 */
public class KeyManagerCredential implements ICredential {

    Long identifier;


    @Override
    public Long getIdentifier() {
        return identifier;
    }

    // No session token is available for this credential.
    @Override
    public SessionToken getToken() {
        return null;
    }

    public void setIdentifier(Long identifier) {
        this.identifier = identifier;
    }

}
