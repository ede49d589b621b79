/*
 * Checked exception carrying only a message; callers must declare or catch it.
 */
package com.torrotra.exceptions.service;

public class DuplicateRecordException extends Exception {

  public DuplicateRecordException(String message) {
    super(message);
  }
}
