/*
 * Checked exception declared by IUserCredentialHelper.getCredentials; each constructor forwards
 * its optional message and cause unchanged to Exception, so callers must catch or declare it.
 */
package com.torrotra.exceptions;

public class ApplicationEntitlementException extends Exception {
	private static final long serialVersionUID = -96935646038495724L;

	public ApplicationEntitlementException() {
		super();
	}

	public ApplicationEntitlementException(String message) {
		super(message);
	}

	public ApplicationEntitlementException(String message, Throwable cause) {
		super(message, cause);
	}

	public ApplicationEntitlementException(Throwable cause) {
		super(cause);
	}

}
