/*
 * Base health indicator that registers itself with AppsHealthStatus when one is passed and turns
 * any exception from the subclass check into a DOWN result.
 */
package com.torrotra.healthchecks.indicators;

import com.torrotra.healthchecks.transport.Health;

public abstract class AbstractHealthIndicator implements HealthIndicator {

	protected AbstractHealthIndicator(AppsHealthStatus appsHealthStatus) {
		if (appsHealthStatus != null) {
			// getName is called here before the subclass constructor body runs, so an override
			// must not depend on subclass fields.
			appsHealthStatus.registerHealthIndicator(this, getName());
		}
	}

	protected AbstractHealthIndicator(AppsHealthStatus appsHealthStatus, String name) {
		if (appsHealthStatus != null) {
			appsHealthStatus.registerHealthIndicator(this, name);
		}
	}

	@Override
	public Health health() {
		Health.Builder builder = new Health.Builder();
		try {
			doHealthCheck(builder);
		} catch (Exception e) {
			builder.down().withDetail("ERROR", e.getMessage());
		}
		return builder.build();
	}

	protected abstract void doHealthCheck(Health.Builder builder) throws Exception;

	@Override
	public HealthIndicatorPriority getPriority() {
		return HealthIndicatorPriority.LOW;
	}
}
