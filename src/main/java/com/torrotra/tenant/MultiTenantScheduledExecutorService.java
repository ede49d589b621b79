/*
 * Adds scheduling to the tenant-propagating executor: each schedule method wraps its task with the
 * inherited protected wrappers and hands it to the delegate scheduler, while submit, execute and
 * lifecycle calls run through the superclass against the same delegate object.
 */
package com.torrotra.tenant;

import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

class MultiTenantScheduledExecutorService extends MultiTenantExecutorService
    implements ScheduledExecutorService {

  /**
   * Same object that is passed to super, kept here under its scheduled type because the superclass
   * stores only an ExecutorService.
   */
  private final ScheduledExecutorService delegateScheduledExecutorService;

  /**
   * Create a {@link ScheduledExecutorService} implementation where the {@link TenantContext} is
   * propagated from the calling thread to the thread pool to the execution thread
   *
   * @param delegateScheduledExecutorService the {@link ScheduledExecutorService} to wrap
   */
  MultiTenantScheduledExecutorService(
      ScheduledExecutorService delegateScheduledExecutorService) {
    super(delegateScheduledExecutorService);
    this.delegateScheduledExecutorService = delegateScheduledExecutorService;
  }

  @Nonnull
  @Override
  public ScheduledFuture<?> schedule(@Nonnull Runnable runnable, long delay,
      @Nonnull TimeUnit timeUnit) {
    // The pod id is captured now, at scheduling time, not when the delay elapses.
    return delegateScheduledExecutorService
        .schedule(wrapWithMultiTenantRunnable(runnable), delay, timeUnit);
  }

  @Nonnull
  @Override
  public <V> ScheduledFuture<V> schedule(@Nonnull Callable<V> callable, long delay,
      @Nonnull TimeUnit timeUnit) {
    return delegateScheduledExecutorService
        .schedule(wrapWithMultiTenantCallable(callable), delay, timeUnit);
  }

  @Nonnull
  @Override
  public ScheduledFuture<?> scheduleAtFixedRate(@Nonnull Runnable runnable, long initialDelay,
      long period, @Nonnull TimeUnit timeUnit) {
    // One wrapper serves every run: a task scheduled under pod 7 sets pod 7 at the start of each
    // run and clears it after, so the worker holds no tenant between runs.
    return delegateScheduledExecutorService
        .scheduleAtFixedRate(wrapWithMultiTenantRunnable(runnable), initialDelay, period, timeUnit);
  }

  @Nonnull
  @Override
  public ScheduledFuture<?> scheduleWithFixedDelay(@Nonnull Runnable runnable, long initialDelay,
      long delay, @Nonnull TimeUnit timeUnit) {
    return delegateScheduledExecutorService
        .scheduleWithFixedDelay(wrapWithMultiTenantRunnable(runnable), initialDelay, delay,
            timeUnit);
  }
}
