/*
 * Contract for a credential exposing a numeric identifier and session token.
 */
package com.torrotra.credentials;

public interface ICredential {

    Long getIdentifier();

    SessionToken getToken();
}
