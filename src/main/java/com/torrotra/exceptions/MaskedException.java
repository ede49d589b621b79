/*
 * Deprecated checked wrapper that accepts only an Exception, not any Throwable, as cause.
 */
package com.torrotra.exceptions;

@Deprecated
public class MaskedException extends Exception {
  private static final long serialVersionUID = 1L;

  public MaskedException(Exception cause) {
    super(cause);
  }

  public MaskedException(String message, Exception cause) {
    super(message, cause);
  }
}
