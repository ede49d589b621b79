/*
 * Contract for a named component reporting Health with a priority.
 */
package com.torrotra.healthchecks.indicators;

import com.torrotra.healthchecks.transport.Health;

public interface HealthIndicator {
  Health health();

  String getName();

  HealthIndicatorPriority getPriority();
}
