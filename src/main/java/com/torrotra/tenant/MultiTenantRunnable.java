package com.torrotra.tenant;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class MultiTenantRunnable implements Runnable {

  private static final Logger LOGGER = LoggerFactory.getLogger(MultiTenantRunnable.class);
  private final Runnable delegateRunnable;
  private final Integer delegateExternalPodId;

  /**
   * Create a {@link Runnable} implementation where the {@link TenantContext} is propagated from
   * the calling thread to the execution thread
   *
   * @param delegateRunnable the {@link Runnable} to wrap
   */
  MultiTenantRunnable(Runnable delegateRunnable) {
    Integer externalPodId = TenantContext.getExternalPodId();
    if (TenantContext.isMultiTenant() && externalPodId == null) {
      LOGGER.error("External Pod Id cannot be null when in Multi Tenant environment");
    }

    this.delegateRunnable = delegateRunnable;
    this.delegateExternalPodId = externalPodId;
  }

  @Override
  public void run() {
    try {
      if (delegateExternalPodId != null) {
        TenantContext.createContext(delegateExternalPodId);
      }

      delegateRunnable.run();
    } finally {
      TenantContext.clearContext();
    }
  }
}
