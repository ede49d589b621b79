package com.torrotra.exceptions.service;

/**
 * This exception is used to translate a request that conflict with the server condition or it's own state
 */
public class RequestConflictException extends RuntimeException {

    /**
     * Unchecked; carries only a message, with no cause and no error tokens.
     */
    public RequestConflictException(String message) {
        super(message);
    }
}
