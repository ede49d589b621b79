/*
 * Contract for an external credential: a user id plus its session token.
 */
package com.torrotra.credentials;

public interface IExternalCredential {

	Long getUserId();

	SessionToken getToken();
}
