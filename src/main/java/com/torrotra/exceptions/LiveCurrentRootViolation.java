/*
 * Concrete checked exception that extends Exception directly rather than LiveCurrentRootException,
 * so a catch of that abstract type does not catch this one; constructors forward arguments
 * unchanged.
 */
package com.torrotra.exceptions;

public class LiveCurrentRootViolation extends Exception {
  private static final long serialVersionUID = -9119611705960961674L;

  public LiveCurrentRootViolation() {
    super();
  }

  public LiveCurrentRootViolation(String message) {
    super(message);
  }

  public LiveCurrentRootViolation(String message, Throwable cause) {
    super(message, cause);
  }

  public LiveCurrentRootViolation(Throwable cause) {
    super(cause);
  }

  public LiveCurrentRootViolation(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
    super(message, cause, enableSuppression, writableStackTrace);
  }

}
