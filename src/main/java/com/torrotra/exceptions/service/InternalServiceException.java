/*
 * Unchecked wrapper that takes both a message and an underlying Exception as cause.
 */
package com.torrotra.exceptions.service;

public class InternalServiceException extends RuntimeException {

  private static final long serialVersionUID = -1L;

  public InternalServiceException(String message, Exception e) {
    super(message, e);
  }
}
