/*
 * Health states; AppsHealthStatus.getRegisteredStatus maps only UP to true.
 */
package com.torrotra.healthchecks.indicators;

public enum Status {

  UP("UP"),
  DOWN("DOWN"),
  UNKNOWN("UNKNOWN");


  private String description;

  Status(String description) {
    this.description = description;
  }
}
