/*
 * Checked exception whose four constructors forward an optional message and cause unchanged to
 * Exception.
 */
package com.torrotra.exceptions;

public class DLPException extends Exception {

  public DLPException() {
    super();
  }

  public DLPException(String message) {
    super(message);
  }

  public DLPException(String message, Throwable cause) {
    super(message, cause);
  }

  public DLPException(Throwable cause) {
    super(cause);
  }

}
