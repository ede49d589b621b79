/*
 * Abstract checked exception base, so only a concrete subclass can be thrown; a subclass's
 * constructors can chain to these, which forward message, cause and suppression or stack-trace
 * flags to Exception.
 */
package com.torrotra.exceptions;

public abstract class LiveCurrentRootException extends Exception {
  private static final long serialVersionUID = -5094680292961888339L;

  public LiveCurrentRootException() {
    super();
  }

  public LiveCurrentRootException(String message) {
    super(message);
  }

  public LiveCurrentRootException(String message, Throwable cause) {
    super(message, cause);
  }

  public LiveCurrentRootException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
    super(message, cause, enableSuppression, writableStackTrace);
  }

  public LiveCurrentRootException(Throwable cause) {
    super(cause);
  }

}
