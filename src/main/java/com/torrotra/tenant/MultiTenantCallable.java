package com.torrotra.tenant;

import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class MultiTenantCallable<V> implements Callable<V> {

  private static final Logger LOGGER = LoggerFactory.getLogger(MultiTenantCallable.class);
  private final Callable<V> delegateCallable;
  private final Integer delegateExternalPodId;

  /**
   * Create a {@link Callable} implementation where the {@link TenantContext} is propagated from
   * the calling thread to the execution thread
   *
   * @param delegateCallable the {@link Callable} to wrap
   */
  MultiTenantCallable(Callable<V> delegateCallable) {
    // Captured on the submitting thread when the task is built, because the worker thread has its
    // own ThreadLocal context.
    Integer externalPodId = TenantContext.getExternalPodId();
    // Only logged; the task is still built and later runs with no tenant context.
    if (TenantContext.isMultiTenant() && externalPodId == null) {
      LOGGER.error("External Pod Id cannot be null when in Multi Tenant environment");
    }

    this.delegateCallable = delegateCallable;
    this.delegateExternalPodId = externalPodId;
  }

  @Override
  public V call() throws Exception {
    try {
      // With no captured tenant no context is created, so the task runs with none rather than the
      // worker's previous one.
      if (delegateExternalPodId != null) {
        TenantContext.createContext(delegateExternalPodId);
      }

      return delegateCallable.call();
    } finally {
      // Always cleared, even when nothing was set, so a pooled thread never carries one task's
      // tenant into the next.
      TenantContext.clearContext();
    }
  }
}
