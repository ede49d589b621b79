/*
 * Checked exception declared by the LDAP client's init and group-member queries; its four
 * constructors pass an optional message and cause straight to Exception.
 */
package com.torrotra.ldap.exception;

/**
 * Generic checked exception which represents LDAP query exception
 *
 */
public class LDAPException extends Exception {

    private static final long serialVersionUID = -3703153994836840385L;

    public LDAPException() {
        super();
    }

    public LDAPException(String message) {
        super(message);
    }

    public LDAPException(Throwable cause) {
        super(cause);
    }

    public LDAPException(String message, Throwable cause) {
        super(message, cause);
    }
}
