package com.torrotra.tenant;

import com.torrotra.util.NameableThreadFactory;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Multi Tenant-compliant thread schedulers. In these implementations, the current external pod ID is
 * propagated between threads so all actions related to a single external pod are run in the threads context.
 */
public class MultiTenantExecutors {

  private MultiTenantExecutors() {
    // Utility class- don't initialize
  }

  /**
   * Creates a thread pool that reuses a fixed number of threads.
   * At any point, at most {@code poolSize} threads will be active processing
   * tasks. If additional tasks are submitted when all threads are active,
   * they will wait in the queue until a thread is available.
   * If any thread terminates due to a failure during execution
   * prior to shutdown, a new one will take its place if needed to execute
   * subsequent tasks.  The threads in the pool will exist until it is
   * explicitly {@link ExecutorService#shutdown shutdown}.
   *
   * @param poolSize the number of threads in the pool
   * @return the newly created thread pool
   * @throws IllegalArgumentException if {@code poolSize <= 0}
   */
  public static ExecutorService newFixedThreadPool(int poolSize) {
    // Uses the JDK default thread factory, so threads are non-daemon and keep the JVM running
    // until the pool is shut down.
    return new MultiTenantExecutorService(Executors.newFixedThreadPool(poolSize));
  }

  /**
   * Creates a thread pool that reuses a fixed number of threads.
   * At any point, at most {@code poolSize} threads will be active processing
   * tasks. If additional tasks are submitted when all threads are active,
   * they will wait in the queue until a thread is available.
   * If any thread terminates due to a failure during execution
   * prior to shutdown, a new one will take its place if needed to execute
   * subsequent tasks.  The threads in the pool will exist until it is
   * explicitly {@link ExecutorService#shutdown shutdown}.
   *
   * @param poolSize the maximum number of threads in the pool
   * @param threadName the base name for the threads in the thread pool (thread names will be suffixed by an
   * increasing number)
   * @return the newly created thread pool
   * @throws IllegalArgumentException if {@code poolSize <= 0}
   */
  public static ExecutorService newFixedThreadPool(int poolSize, String threadName) {
    // Routes through the ThreadFactory overload so every fixed pool is wrapped in one place.
    return newFixedThreadPool(poolSize, new NameableThreadFactory(threadName));
  }

  /**
   * Creates a thread pool that reuses a fixed number of threads.
   * At any point, at most {@code poolSize} threads will be active processing
   * tasks. If additional tasks are submitted when all threads are active,
   * they will wait in the queue until a thread is available.
   * If any thread terminates due to a failure during execution
   * prior to shutdown, a new one will take its place if needed to execute
   * subsequent tasks.  The threads in the pool will exist until it is
   * explicitly {@link ExecutorService#shutdown shutdown}.
   *
   * @param poolSize the maximum number of threads in the pool
   * @param threadName the base name for the threads in the thread pool (thread names will be suffixed by an
   * increasing number)
   * @param isDaemon true if the threads should be daemon threads
   * @return the newly created thread pool
   * @throws IllegalArgumentException if {@code poolSize <= 0}
   */
  public static ExecutorService newFixedThreadPool(int poolSize, String threadName, boolean isDaemon) {
    // Daemon threads do not block JVM exit, so queued tasks may never run if the application stops
    // without shutting the pool down.
    return newFixedThreadPool(poolSize, new NameableThreadFactory(threadName, isDaemon));
  }

  /**
   * Creates a thread pool that reuses a fixed number of threads operating
   * off a shared unbounded queue, using the provided
   * ThreadFactory to create new threads when needed.  At any point,
   * at most {@code poolSize} threads will be active processing
   * tasks.  If additional tasks are submitted when all threads are active,
   * they will wait in the queue until a thread is available.
   * If any thread terminates due to a failure during execution
   * prior to shutdown, a new one will take its place if needed to execute
   * subsequent tasks.  The threads in the pool will exist until it is
   * explicitly {@link ExecutorService#shutdown shutdown}.
   *
   * @param poolSize the number of threads in the pool
   * @param threadFactory the factory to use when creating new threads
   * @return the newly created thread pool
   * @throws NullPointerException if threadFactory is null
   * @throws IllegalArgumentException if {@code poolSize <= 0}
   */
  public static ExecutorService newFixedThreadPool(int poolSize,
      ThreadFactory threadFactory) {
    // Only the wrapper is returned; the underlying pool stays hidden, so its size cannot be
    // changed after creation.
    return new MultiTenantExecutorService(Executors.newFixedThreadPool(poolSize, threadFactory));
  }

  /**
   * Creates an Executor that uses a single worker thread operating
   * off an unbounded queue. (Note however that if this single
   * thread terminates due to a failure during execution prior to
   * shutdown, a new one will take its place if needed to execute
   * subsequent tasks.)  Tasks are guaranteed to execute
   * sequentially, and no more than one task will be active at any
   * given time. Unlike the otherwise equivalent
   * {@code newFixedThreadPool(1)} the returned executor is
   * guaranteed not to be reconfigurable to use additional threads.
   *
   * @return the newly created single-threaded Executor
   */
  public static ExecutorService newSingleThreadExecutor() {
    // Tasks run in submission order on one thread, yet each runs under its own submitter's tenant,
    // so consecutive tasks may see different tenants.
    return new MultiTenantExecutorService(Executors.newSingleThreadExecutor());
  }

  /**
   * Creates an Executor that uses a single worker thread operating
   * off an unbounded queue. (Note however that if this single
   * thread terminates due to a failure during execution prior to
   * shutdown, a new one will take its place if needed to execute
   * subsequent tasks.)  Tasks are guaranteed to execute
   * sequentially, and no more than one task will be active at any
   * given time. Unlike the otherwise equivalent
   * {@code newFixedThreadPool(1)} the returned executor is
   * guaranteed not to be reconfigurable to use additional threads.
   *
   * @param threadName the name of the thread to use in the thread pool
   * @return the newly created single-threaded Executor
   */
  public static ExecutorService newSingleThreadExecutor(String threadName) {
    return newSingleThreadExecutor(new NameableThreadFactory(threadName));
  }

  /**
   * Creates an Executor that uses a single worker thread operating
   * off an unbounded queue. (Note however that if this single
   * thread terminates due to a failure during execution prior to
   * shutdown, a new one will take its place if needed to execute
   * subsequent tasks.)  Tasks are guaranteed to execute
   * sequentially, and no more than one task will be active at any
   * given time. Unlike the otherwise equivalent
   * {@code newFixedThreadPool(1)} the returned executor is
   * guaranteed not to be reconfigurable to use additional threads.
   *
   * @param threadName the name of the thread to use in the thread pool
   * @param isDaemon true if the threads should be daemon threads
   * @return the newly created single-threaded Executor
   */
  public static ExecutorService newSingleThreadExecutor(String threadName, boolean isDaemon) {
    return newSingleThreadExecutor(new NameableThreadFactory(threadName, isDaemon));
  }

  /**
   * Creates an Executor that uses a single worker thread operating
   * off an unbounded queue, and uses the provided ThreadFactory to
   * create a new thread when needed. Unlike the otherwise
   * equivalent {@code newFixedThreadPool(1, threadFactory)} the
   * returned executor is guaranteed not to be reconfigurable to use
   * additional threads.
   *
   * @param threadFactory the factory to use when creating new
   * threads
   * @return the newly created single-threaded Executor
   * @throws NullPointerException if threadFactory is null
   */
  public static ExecutorService newSingleThreadExecutor(ThreadFactory threadFactory) {
    return new MultiTenantExecutorService(Executors.newSingleThreadExecutor(threadFactory));
  }

  /**
   * Creates a thread pool that creates new threads as needed, but
   * will reuse previously constructed threads when they are
   * available.  These pools will typically improve the performance
   * of programs that execute many short-lived asynchronous tasks.
   * Calls to {@code execute} will reuse previously constructed
   * threads if available. If no existing thread is available, a new
   * thread will be created and added to the pool. Threads that have
   * not been used for sixty seconds are terminated and removed from
   * the cache. Thus, a pool that remains idle for long enough will
   * not consume any resources. Note that pools with similar
   * properties but different details (for example, timeout parameters)
   * may be created using {@link ThreadPoolExecutor} constructors.
   *
   * @param threadName the name of the threads to use in the thread pool
   * @return the newly created thread pool
   */
  public static ExecutorService newCachedThreadPool(String threadName) {
    // Idle threads are discarded after sixty seconds; reused threads never hold a stale tenant
    // because each wrapped task clears the context when it ends.
    return newCachedThreadPool(new NameableThreadFactory(threadName));
  }

  /**
   * Creates a thread pool that creates new threads as needed, but
   * will reuse previously constructed threads when they are
   * available.  These pools will typically improve the performance
   * of programs that execute many short-lived asynchronous tasks.
   * Calls to {@code execute} will reuse previously constructed
   * threads if available. If no existing thread is available, a new
   * thread will be created and added to the pool. Threads that have
   * not been used for sixty seconds are terminated and removed from
   * the cache. Thus, a pool that remains idle for long enough will
   * not consume any resources. Note that pools with similar
   * properties but different details (for example, timeout parameters)
   * may be created using {@link ThreadPoolExecutor} constructors.
   *
   * @param threadName the name of the threads to use in the thread pool
   * @param isDaemon true if the threads should be daemon threads
   * @return the newly created thread pool
   */
  public static ExecutorService newCachedThreadPool(String threadName, boolean isDaemon) {
    return newCachedThreadPool(new NameableThreadFactory(threadName, isDaemon));
  }

  /**
   * Creates a thread pool that creates new threads as needed, but
   * will reuse previously constructed threads when they are
   * available, and uses the provided
   * ThreadFactory to create new threads when needed.
   *
   * @param threadFactory the factory to use when creating new threads
   * @return the newly created thread pool
   * @throws NullPointerException if threadFactory is null
   */
  public static ExecutorService newCachedThreadPool(ThreadFactory threadFactory) {
    // The number of threads has no upper bound; every task that finds no idle thread gets a new
    // one.
    return new MultiTenantExecutorService(Executors.newCachedThreadPool(threadFactory));
  }

  /**
   * Creates an Executor that uses a single worker thread operating
   * off an unbounded queue, and supports delayed and
   * periodic task execution.  Tasks are guaranteed to execute
   * sequentially, and no more than one task will be active at any
   * given time. Unlike the otherwise equivalent
   * {@code newScheduledThreadPool(1)} the returned executor is
   * guaranteed not to be reconfigurable to use additional threads.
   *
   * @return the newly created scheduled executor
   */
  public static ScheduledExecutorService newSingleThreadScheduledExecutor() {
    // Returns the scheduled wrapper, so delayed and periodic tasks get the caller's tenant too,
    // not only submit and execute.
    return new MultiTenantScheduledExecutorService(Executors.newSingleThreadScheduledExecutor());
  }

  /**
   * Creates an Executor that uses a single worker thread operating
   * off an unbounded queue, and supports delayed and
   * periodic task execution.  Tasks are guaranteed to execute
   * sequentially, and no more than one task will be active at any
   * given time. Unlike the otherwise equivalent
   * {@code newScheduledThreadPool(1)} the returned executor is
   * guaranteed not to be reconfigurable to use additional threads.
   *
   * @param threadName the name of the thread to use in the thread pool
   * @return the newly created scheduled executor
   */
  public static ScheduledExecutorService newSingleThreadScheduledExecutor(String threadName) {
    return newSingleThreadScheduledExecutor(new NameableThreadFactory(threadName));
  }

  /**
   * Creates an Executor that uses a single worker thread operating
   * off an unbounded queue, and supports delayed and
   * periodic task execution.  Tasks are guaranteed to execute
   * sequentially, and no more than one task will be active at any
   * given time. Unlike the otherwise equivalent
   * {@code newScheduledThreadPool(1)} the returned executor is
   * guaranteed not to be reconfigurable to use additional threads.
   *
   * @param threadName the name of the thread to use in the thread pool
   * @param isDaemon true if the threads should be daemon threads
   * @return the newly created scheduled executor
   */
  public static ScheduledExecutorService newSingleThreadScheduledExecutor(String threadName, boolean isDaemon) {
    return newSingleThreadScheduledExecutor(new NameableThreadFactory(threadName, isDaemon));
  }

  /**
   * Creates an Executor that uses a single worker thread operating
   * off an unbounded queue, and supports delayed and
   * periodic task execution.  Tasks are guaranteed to execute
   * sequentially, and no more than one task will be active at any
   * given time. Unlike the otherwise equivalent
   * {@code newScheduledThreadPool(1, threadFactory)} the returned
   * executor is guaranteed not to be reconfigurable to use additional
   * threads.
   *
   * @param threadFactory the factory to use when creating new
   * threads
   *
   * @return the newly created scheduled executor
   * @throws NullPointerException if threadFactory is null
   */
  public static ScheduledExecutorService newSingleThreadScheduledExecutor(
      ThreadFactory threadFactory) {
    return new MultiTenantScheduledExecutorService(Executors.newSingleThreadScheduledExecutor(threadFactory));
  }

  /**
   * Creates a thread pool that can schedule commands to run after a
   * given delay, or to execute periodically.
   * @param poolSize the number of threads in the pool
   * @return a newly created scheduled thread pool
   * @throws IllegalArgumentException if {@code poolSize < 0}
   */
  public static ScheduledExecutorService newScheduledThreadPool(int poolSize) {
    // A pool size of zero is accepted here, unlike the fixed-pool factories, which reject it.
    return new MultiTenantScheduledExecutorService(Executors.newScheduledThreadPool(poolSize));
  }

  /**
   * Creates a thread pool that can schedule commands to run after a
   * given delay, or to execute periodically.
   * @param poolSize the number of threads in the pool
   * @param threadName the name for threads in the thread pool
   * @return a newly created scheduled thread pool
   * @throws IllegalArgumentException if {@code poolSize < 0}
   */
  public static ScheduledExecutorService newScheduledThreadPool(int poolSize, String threadName) {
    return newScheduledThreadPool(poolSize, new NameableThreadFactory(threadName));
  }

  /**
   * Creates a thread pool that can schedule commands to run after a
   * given delay, or to execute periodically.
   * @param poolSize the number of threads in the pool
   * @param threadName the name for threads in the thread pool
   * @param isDaemon true if the threads should be daemon threads
   * @return a newly created scheduled thread pool
   * @throws IllegalArgumentException if {@code poolSize < 0}
   */
  public static ScheduledExecutorService newScheduledThreadPool(int poolSize, String threadName, boolean isDaemon) {
    return newScheduledThreadPool(poolSize, new NameableThreadFactory(threadName, isDaemon));
  }

  /**
   * Creates a thread pool that can schedule commands to run after a
   * given delay, or to execute periodically.
   * @param poolSize the number of threads in the pool
   * @param threadFactory the factory to use when the executor
   * creates a new thread
   * @return a newly created scheduled thread pool
   * @throws IllegalArgumentException if {@code poolSize < 0}
   * @throws NullPointerException if threadFactory is null
   */
  public static ScheduledExecutorService newScheduledThreadPool(
      int poolSize, ThreadFactory threadFactory) {
    return new MultiTenantScheduledExecutorService(Executors.newScheduledThreadPool(poolSize, threadFactory));
  }

  /**
   * Returns a {@link MultiTenantCallable} object that, when called,
   * runs the given task and returns null.
   *
   * @param runnable the task to run
   * @return a callable object
   * @throws NullPointerException if the task is null
   */
  public static Callable<Object> callable(Runnable runnable) {
    // The tenant is captured when this method runs, not when the callable is later invoked.
    // Calling it also clears the context of whatever thread invokes it, so calling it directly on
    // a thread that has its own context wipes that context.
    return new MultiTenantCallable<>(Executors.callable(runnable));
  }

  /**
   * Unlike the other factories these return a ThreadPoolExecutor subclass instead of an
   * ExecutorService wrapper, so callers can retune pool sizes afterwards. With an unbounded
   * workQueue, threads beyond corePoolSize are never started, so maximumPoolSize has no effect.
   */
  public static ThreadPoolExecutor newThreadPoolExecutor(int corePoolSize, int maximumPoolSize,
      long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
    return new MultiTenantThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
  }

  public static ThreadPoolExecutor newThreadPoolExecutor(int corePoolSize, int maximumPoolSize,
      long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue,
      ThreadFactory threadFactory) {
    return new MultiTenantThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
  }

  public static ThreadPoolExecutor newThreadPoolExecutor(int corePoolSize, int maximumPoolSize,
      long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue,
      RejectedExecutionHandler handler) {
    return new MultiTenantThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, handler);
  }

  public static ThreadPoolExecutor newThreadPoolExecutor(int corePoolSize, int maximumPoolSize,
      long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue,
      ThreadFactory threadFactory, RejectedExecutionHandler handler) {
    return new MultiTenantThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
  }
}
