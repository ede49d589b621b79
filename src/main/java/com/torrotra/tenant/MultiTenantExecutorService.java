/*
 * Wraps an ExecutorService so each task runs under the tenant of the thread that submitted it.
 * Every submit, invoke and execute call passes the task through wrapWithMultiTenantRunnable or
 * wrapWithMultiTenantCallable, whose wrappers read TenantContext on the submitting thread, then on
 * the worker set that pod id, if any, and clear the context afterwards. Lifecycle calls go
 * straight to the delegate.
 */
package com.torrotra.tenant;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

class MultiTenantExecutorService implements ExecutorService {

  /**
   * Owns the threads and queue; the wrapper keeps no state of its own, so its lifecycle is exactly
   * the delegate's.
   */
  private final ExecutorService delegateExecutorService;

  /**
   * Create a {@link ExecutorService} implementation where the {@link TenantContext} is
   * propagated from the calling thread to the thread pool to the execution thread
   *
   * @param delegateExecutorService the {@link ExecutorService} to wrap
   */
  MultiTenantExecutorService(ExecutorService delegateExecutorService) {
    this.delegateExecutorService = delegateExecutorService;
  }

  @Override
  public void shutdown() {
    delegateExecutorService.shutdown();
  }

  @Nonnull
  @Override
  public List<Runnable> shutdownNow() {
    return delegateExecutorService.shutdownNow();
  }

  @Override
  public boolean isShutdown() {
    return delegateExecutorService.isShutdown();
  }

  @Override
  public boolean isTerminated() {
    return delegateExecutorService.isTerminated();
  }

  @Override
  public boolean awaitTermination(long timeout, @Nonnull TimeUnit timeUnit)
      throws InterruptedException {
    return delegateExecutorService.awaitTermination(timeout, timeUnit);
  }

  @Nonnull
  @Override
  public <T> Future<T> submit(@Nonnull Callable<T> callable) {
    // Wrapping happens here on the caller's thread, so a task submitted under pod 7 runs under pod
    // 7 even if the caller switches tenant before it starts.
    return delegateExecutorService.submit(wrapWithMultiTenantCallable(callable));
  }

  @Nonnull
  @Override
  public <T> Future<T> submit(@Nonnull Runnable runnable, T result) {
    return delegateExecutorService.submit(wrapWithMultiTenantRunnable(runnable), result);
  }

  @Nonnull
  @Override
  public Future<?> submit(@Nonnull Runnable runnable) {
    return delegateExecutorService.submit(wrapWithMultiTenantRunnable(runnable));
  }

  @Nonnull
  @Override
  public <T> List<Future<T>> invokeAll(@Nonnull Collection<? extends Callable<T>> callables)
      throws InterruptedException {
    // Every callable is wrapped before delegation, all capturing the caller's current pod id; the
    // private list wrapper keeps the collection's iteration order, so the futures line up with the
    // input.
    return delegateExecutorService.invokeAll(wrapWithMultiTenantCallable(callables));
  }

  @Nonnull
  @Override
  public <T> List<Future<T>> invokeAll(@Nonnull Collection<? extends Callable<T>> callables,
      long timeout, @Nonnull TimeUnit timeUnit)
      throws InterruptedException {
    return delegateExecutorService
        .invokeAll(wrapWithMultiTenantCallable(callables), timeout, timeUnit);
  }

  @Nonnull
  @Override
  public <T> T invokeAny(@Nonnull Collection<? extends Callable<T>> callables)
      throws InterruptedException, ExecutionException {
    return delegateExecutorService.invokeAny(wrapWithMultiTenantCallable(callables));
  }

  @Override
  public <T> T invokeAny(@Nonnull Collection<? extends Callable<T>> callables, long timeout,
      @Nonnull TimeUnit timeUnit)
      throws InterruptedException, ExecutionException, TimeoutException {
    return delegateExecutorService
        .invokeAny(wrapWithMultiTenantCallable(callables), timeout, timeUnit);
  }

  @Override
  public void execute(@Nonnull Runnable runnable) {
    delegateExecutorService.execute(wrapWithMultiTenantRunnable(runnable));
  }

  /**
   * Protected so the scheduled subclass wraps its tasks the same way; if multi-tenant mode is on
   * and the caller has no context, an error is logged but the task still runs, without a tenant.
   */
  protected MultiTenantRunnable wrapWithMultiTenantRunnable(Runnable runnable) {
    return new MultiTenantRunnable(runnable);
  }

  protected <T> MultiTenantCallable<T> wrapWithMultiTenantCallable(Callable<T> callable) {
    return new MultiTenantCallable<>(callable);
  }

  /**
   * Collection overload: the method reference resolves to the single-callable wrapper above, and
   * an empty collection yields an empty list.
   */
  private <T> List<MultiTenantCallable<T>> wrapWithMultiTenantCallable(
      Collection<? extends Callable<T>> callables) {
    return callables.stream()
        .map(this::wrapWithMultiTenantCallable)
        .collect(Collectors.toList());
  }
}
