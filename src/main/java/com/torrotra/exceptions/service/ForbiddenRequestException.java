/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package com.torrotra.exceptions.service;

public class ForbiddenRequestException extends RuntimeException {

  public ForbiddenRequestException(String message) {
    super(message);
  }
}
