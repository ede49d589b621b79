package com.torrotra.security.basement.exception;

/**
 * Auth verification have something wrong to complete.
 *
 */
public class AuthVerificationException extends Exception {

  /**
   * Keeps the underlying failure as the cause so its stack trace is not lost.
   */
  public AuthVerificationException(String message, Throwable cause) {
    super(message, cause);
  }

  public AuthVerificationException(String message) {
    super(message);
  }

}
