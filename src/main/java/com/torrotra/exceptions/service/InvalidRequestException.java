/*
 * Unchecked exception for bad request input that carries a list of ErrorToken values next to the
 * message; the message-only and single-token constructors delegate to the list constructor.
 */
package com.torrotra.exceptions.service;

import com.torrotra.util.ErrorToken;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * This exception is used to report issues with the incoming parameters of a request
 */
public class InvalidRequestException extends RuntimeException {

    private final List<ErrorToken> errorTokens;

    public InvalidRequestException(String message) {
        // Gives a one-element list holding null, not an empty list, so getErrorTokens returns size
        // 1.
        this(message, Arrays.asList((ErrorToken) null));
    }

    public InvalidRequestException(String message, ErrorToken errorToken) {
        this(message, Arrays.asList(errorToken));
    }

    public InvalidRequestException(String message, List<ErrorToken> errorTokens) {
        super(message);
        if (errorTokens == null) {
            this.errorTokens = Collections.emptyList();
        } else {
            this.errorTokens = errorTokens;
        }
    }

    public List<ErrorToken> getErrorTokens() {
        return errorTokens;
    }
}
