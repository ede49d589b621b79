/*
 * Indicator priority; AppsHealthStatus.isImportant treats only HIGH indicators as important.
 */
package com.torrotra.healthchecks.indicators;

public enum HealthIndicatorPriority {
  LOW,
  HIGH
}
