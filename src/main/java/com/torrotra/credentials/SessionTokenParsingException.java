/*
 * Checked exception for session token strings that cannot be parsed; each constructor passes its
 * message, cause and flags unchanged to Exception.
 */
package com.torrotra.credentials;

public class SessionTokenParsingException extends Exception {

    public SessionTokenParsingException() {
    }

    public SessionTokenParsingException(String message) {
        super(message);
    }

    public SessionTokenParsingException(String message, Throwable cause) {
        super(message, cause);
    }

    public SessionTokenParsingException(Throwable cause) {
        super(cause);
    }

    /**
     * Protected, so only subclasses and same-package code can turn off suppression or stack-trace
     * capture.
     */
    protected SessionTokenParsingException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
