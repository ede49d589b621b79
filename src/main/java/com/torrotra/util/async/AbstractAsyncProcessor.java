/*
 * Buffers submitted items in an unbounded queue and hands them to a fixed pool of worker threads
 * that call the subclass's consume. start runs the init hook and then launches one worker per
 * consumer, and process accepts items only while running. stop sets the shared shutdown flag,
 * waits up to five minutes for the pool, consumes any leftover items on the calling thread, then
 * runs the cleanup hook. All workers read the same volatile shutdown flag, so one worker exceeding
 * its failure limit ends polling for every worker.
 */
package com.torrotra.util.async;

import com.torrotra.tenant.MultiTenantExecutors;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Generic Abstract Class to process a data structure asynchronously.
 *
 * @param <T> -> The type of object to be processed
 */
public abstract class AbstractAsyncProcessor<T> {

  private final ExecutorService executorService;
  private final BlockingQueue<T> queue = new LinkedBlockingQueue<>();
  private int waitTimeInSeconds;
  private int noOfConsumers;
  /**
   * Shared by every worker: once true, each worker leaves its loop after its current poll wait,
   * which can last up to waitTimeInSeconds.
   */
  private volatile boolean shutdown = false;
  private volatile boolean isRunning = false;
  /**
   * With the default of 1, a worker sets shutdown on its second failure that no success has
   * offset.
   */
  private long failureToleranceLimitPerConsumer = 1;

  public AbstractAsyncProcessor(int noOfConsumers, int waitTimeInSeconds) {
    this.executorService = MultiTenantExecutors.newFixedThreadPool(noOfConsumers);
    this.waitTimeInSeconds = waitTimeInSeconds;
    this.noOfConsumers = noOfConsumers;
  }

  protected void setFailureToleranceLimitPerConsumer(long failureToleranceLimitPerConsumer) {
    // Read without synchronization against isRunning, so callers must set the limit before start.
    if (isRunning) {
      throw new IllegalStateException("FailureToleranceLimit can only be set before invoking start");
    }
    this.failureToleranceLimitPerConsumer = failureToleranceLimitPerConsumer;
  }

  public synchronized void start() {
    if (isRunning) {
      return;
    }
    init();
    for (int i = 0; i < noOfConsumers; i++) {
      executorService.submit(new Worker(failureToleranceLimitPerConsumer));
    }
    isRunning = true;
  }

  protected void init() {
  }

  public void process(T unit) {
    if (!isRunning) {
      throw new IllegalStateException("Please invoke start method before process !");
    } else {
      queue.add(unit);
    }
  }

  protected abstract void consume(T unit, long consumerIndex) throws Exception;

  /**
   * Force the processor to shutdown immediately attempting to stop processing the items being
   * processed
   */
  protected void stopNow() {
    executorService.shutdownNow();
  }

  public synchronized void stop() {
    // A repeat call after a completed stop only reruns the cleanup hook.
    if (shutdown && !isRunning) {
      cleanUpAfterShutdown();
      return;
    }
    shutdown = true;
    isRunning = false;
    if (executorService != null) {
      executorService.shutdown();
      try {
        executorService.awaitTermination(5, TimeUnit.MINUTES);
      } catch (InterruptedException exception) {
        throw new RuntimeException(exception);
      }
    }
    // Leftover items are consumed on the calling thread, with indexes counted from zero; an
    // exception ends the drain and skips cleanUpAfterShutdown.
    int count = 0;
    while (!queue.isEmpty()) {
      try {
        consume(queue.poll(), count);
        count++;
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    }
    cleanUpAfterShutdown();
  }

  protected void cleanUpAfterShutdown() {
  }

  /**
   * Consumer that polls the queue until shutdown, stopping the processor once its failures exceed
   * the tolerance limit.
   */
  private class Worker implements Runnable {

    private final long failureToleranceLimit;
    private long counter = 0;
    private long failureCount = 0;

    private Worker(long failureToleranceLimit) {
      this.failureToleranceLimit = failureToleranceLimit;
    }

    @Override
    public void run() {
      while (!shutdown) {
        try {
          // The timed poll lets the loop recheck shutdown at least every waitTimeInSeconds even
          // when no items arrive.
          T object = queue.poll(waitTimeInSeconds, TimeUnit.SECONDS);
          if (object != null) {
            consume(object, counter);
            counter++;
            // Each success cancels one earlier failure. With a limit of 1, fail, success, fail
            // leaves failureCount at 1 and the worker keeps running, while fail, fail reaches 2
            // and sets shutdown.
            if (failureCount > 0) {
              failureCount--;
            }
          }
        } catch (InterruptedException e) {
          // stopNow() interrupts the workers; each one ends here.
          return;
        } catch (Exception e) {
          failureCount++;
          if (failureCount > failureToleranceLimit) {
            shutdown = true;
          }
        }
      }
    }
  }
}
