/*
 * Unchecked exception carrying only a message, needing no throws clause.
 */
package com.torrotra.exceptions.service;

public class ResourceNotFoundException extends RuntimeException {

  public ResourceNotFoundException(String message) {
    super(message);
  }

}
